/*
 * Builds reminder messages for credit cards, passports, ID documents, memberships and gift cards
 * whose expiry falls inside a look-ahead window read from the system object. The constructor loads
 * the settings and the localized message parts. startRecordExpiryDateCheck then reloads all five
 * record lists from the DbAdapter singleton and runs one setup pass per type, in that order. Each
 * pass converts the expiry to milliseconds and checks the window and the days since the last
 * reminder. For a hit it appends a message to the shared alertList, stamps the record's reminder
 * and modification times, and calls update().
 */
package com.obbemex.passwordlocker;

import android.content.Context;

import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.SystemObject;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpiryDateReminder {

	/**
	 * Look-ahead span parsed from the settings on each check; it is added straight to
	 * System.currentTimeMillis(), so it is used as milliseconds.
	 */
	private Long dueTime;

	/**
	 * Raw look-ahead setting; the string "0" turns reminders off.
	 */
	private String expiryReminderLookAhead;
	private String expiryReminderFrequency;
	private Context myCtx;
	private SystemObject sysObj;
	/**
	 * Messages collected by the setup passes; it is never cleared, so repeated checks on one
	 * instance keep appending to it.
	 */
	private ArrayList<String> alertList;
	private List<DBObject> creditList;
	private List<DBObject> passportList;
	private List<DBObject> idDocumentList;
	private List<DBObject> membershipList;
	private List<DBObject> giftCardList;
	/**
	 * Number of whole days that must pass after a record's last reminder before it can alert
	 * again.
	 */
	private int intervalDay;
	private boolean isReminderOn;
	private final String dialogMessageAppend_1;
	private final String dialogMessageAppend_2;

	public ExpiryDateReminder(Context ctx) {

		myCtx = ctx;
		DbAdapter dbAdapter = DbAdapter.getSingleInstance();
		sysObj = dbAdapter.getSystemObject();
		expiryReminderLookAhead = sysObj.getRemLookAhead();
		expiryReminderFrequency = sysObj.getRemFreq();

		// Integer.valueOf throws NumberFormatException if the frequency setting is not a plain
		// integer, so construction fails on such input.
		intervalDay = Integer.valueOf(expiryReminderFrequency);
		alertList = new ArrayList<>();
		dialogMessageAppend_1 = myCtx.getString(R.string.is_expiring_in);
		dialogMessageAppend_2 = myCtx.getString(R.string.days)+"!";

		// The flag is taken once from the look-ahead read above, so this field, not a fresh call,
		// decides whether startRecordExpiryDateCheck scans.
		isReminderOn = isReminderOn();
	}

	public boolean isReminderOn() {
		boolean result = false;

		// Any value other than "0", compared ignoring case, counts as on; a null setting would
		// throw here.
		if (!expiryReminderLookAhead.equalsIgnoreCase("0")) {
			result = true;
		}

		return result;

	}

	/**
	 * Both branches return the same alertList instance; when reminders are off, this call adds
	 * nothing to it.
	 */
	public ArrayList<String> startRecordExpiryDateCheck() {

		if (isReminderOn) {
			dueTime = Long.valueOf(expiryReminderLookAhead);
			
			getAllRecordWithExpiryDate();
			return alertList;
		} else {
			return alertList;

		}
	}

	private void getAllRecordWithExpiryDate() {
		getAllTypeList();
		creditCardRecordSetup();
		passportRecordSetup();
		idDocumentRecordSetup();
		membershipRecordSetup();
		giftCardRecordSetup();
	}
	
	private void getAllTypeList(){
		creditList = DbAdapter.getSingleInstance().getCreditCards();
		passportList = DbAdapter.getSingleInstance().getPassport();
		idDocumentList = DbAdapter.getSingleInstance().getIDDocument();
		membershipList = DbAdapter.getSingleInstance().getMembership();
		giftCardList = DbAdapter.getSingleInstance().getGiftCard();
	}

	private void giftCardRecordSetup() {
		if (giftCardList.size() > 0) {
			for (DBObject obj: giftCardList) {
				GiftCard item = (GiftCard) obj;

				if (item.getExpiryDate() != null) {
					long expiryMilli = MyDateFormat.convertYYYYMMDDToCalendar(item.getExpiryDate())
							.getTimeInMillis();

					boolean isValidDate = isBeforeDueDateCheck(expiryMilli);

					// isAlertCheck stays false for a record whose last reminder is 0, so such a
					// record only alerts once a reminder time has been stored.
					boolean isAlertCheck = false;
					if (item.getLastReminder() != 0) {
						isAlertCheck = isNeedToRemindCheck(item.getLastReminder());
					}

					if (isValidDate && isAlertCheck) {
						int daysLeft = beforeExpiryLeftDay(expiryMilli);
						addToAlertDialogList(item.getName(), daysLeft);
						// Stamping the reminder time restarts the intervalDay wait, so the same
						// record does not alert again until enough days pass.
						item.setLastReminder(System.currentTimeMillis());
						item.setModTime(System.currentTimeMillis());
						item.update();
					}

				}

			}
		}
	}

	private void membershipRecordSetup() {
		if (membershipList.size() > 0) {
			for (DBObject obj: membershipList) {
				Membership item = (Membership) obj;

				if (item.getExpiryDate() != null) {
					long expiryMilli = MyDateFormat.convertYYYYMMDDToCalendar(item.getExpiryDate())
							.getTimeInMillis();

					boolean isValidDate = isBeforeDueDateCheck(expiryMilli);

					boolean isAlertCheck = false;
					if (item.getLastReminder() != 0) {
						isAlertCheck = isNeedToRemindCheck(item.getLastReminder());
					}

					if (isValidDate && isAlertCheck) {
						int daysLeft = beforeExpiryLeftDay(expiryMilli);
						addToAlertDialogList(item.getName(), daysLeft);
						item.setLastReminder(System.currentTimeMillis());
						item.setModTime(System.currentTimeMillis());
						item.update();
					}

				}

			}
		}
	}

	private void idDocumentRecordSetup() {
		if (idDocumentList.size() > 0) {
			for (DBObject obj: idDocumentList) {
				IDDocument item = (IDDocument) obj;

				if (item.getExpiryDate() != null) {
					long expiryMilli = MyDateFormat.convertYYYYMMDDToCalendar(item.getExpiryDate())
							.getTimeInMillis();

					boolean isValidDate = isBeforeDueDateCheck(expiryMilli);

					boolean isAlertCheck = false;
					if (item.getLastReminder() != 0) {
						isAlertCheck = isNeedToRemindCheck(item.getLastReminder());
					}

					if (isValidDate && isAlertCheck) {
						int daysLeft = beforeExpiryLeftDay(expiryMilli);
						addToAlertDialogList(item.getName(), daysLeft);
						item.setLastReminder(System.currentTimeMillis());
						item.setModTime(System.currentTimeMillis());
						item.update();
					}

				}

			}
		}
	}

	private void passportRecordSetup() {
		if (passportList.size() > 0) {
			for (DBObject obj: passportList) {
				Passport item = (Passport) obj;
				if (item.getExpiryDate() != null) {
					long expiryMilli = MyDateFormat.convertYYYYMMDDToCalendar(item.getExpiryDate())
							.getTimeInMillis();

					boolean isValidDate = isBeforeDueDateCheck(expiryMilli);

					boolean isAlertCheck = false;
					if (item.getLastReminder() != 0) {
						isAlertCheck = isNeedToRemindCheck(item.getLastReminder());
					}

					if (isValidDate && isAlertCheck) {
						int daysLeft = beforeExpiryLeftDay(expiryMilli);
						addToAlertDialogList(item.getName(), daysLeft);
						item.setLastReminder(System.currentTimeMillis());
						item.setModTime(System.currentTimeMillis());
						item.update();
					}

				}

			}
		}
	}

	private void creditCardRecordSetup() {
		if (creditList.size() > 0) {
			for (DBObject obj: creditList) {
				CreditCard item = (CreditCard) obj;

				if (item.getExpDate() != null) {
					// Expiry date is stored as MMYYYY
					String expDate = item.getExpDate();
					// The first two characters give the month 1–12, and Calendar months are
					// zero-based, hence expMonth - 1, so "07" becomes index 6. The card counts as
					// expiring at midnight on the first day of that month, and a string shorter
					// than six characters throws StringIndexOutOfBoundsException.
					int expMonth = Integer.valueOf(expDate.substring(0, 2));
					int expYear = Integer.valueOf(expDate.substring(2, 6));
					Calendar expCal = Calendar.getInstance();
					expCal.set(expYear, expMonth - 1, 1, 0, 0, 0);

					long expiryMilli = expCal.getTimeInMillis();

					boolean isValidDate = isBeforeDueDateCheck(expiryMilli);

					boolean isAlertCheck = false;
					if (item.getLastReminder() != 0) {
						isAlertCheck = isNeedToRemindCheck(item.getLastReminder());
					}

					if (isValidDate && isAlertCheck) {
						int daysLeft = beforeExpiryLeftDay(expiryMilli);
						addToAlertDialogList(item.getName(), daysLeft);
						item.setLastReminder(System.currentTimeMillis());
						item.setModTime(System.currentTimeMillis());
						item.update();
					}

				}

			}
		}
	}

	private void addToAlertDialogList(String name, int daysLeft) {
		// The message is the name, the is_expiring_in text, the day count, then the days text with
		// the "!" added in the constructor.
		alertList.add(name + " "+ dialogMessageAppend_1 +" " + daysLeft+" " + dialogMessageAppend_2);
	}

	/**
	 * True only when the expiry is strictly later than now and strictly earlier than now plus
	 * dueTime; already expired records never alert.
	 */
	private boolean isBeforeDueDateCheck(long dateDue) {
		long today = System.currentTimeMillis();
		long dueDate = dueTime + today;

		if (dateDue > today && dateDue < dueDate) {
			return true;
		}
		return false;
	}

	private int beforeExpiryLeftDay(long dateDue) {
		long today = System.currentTimeMillis();

		// The long division truncates before the float conversion: 2.5 days left (216,000,000 ms)
		// yields 2.
		float dayToCheck = ((dateDue - today) / (1000 * 60 * 60 * 24));

		return (int) dayToCheck;
	}

	private boolean isNeedToRemindCheck(long dateToCheck) {
		long today = System.currentTimeMillis();

		// Whole days since the last reminder, truncated. With intervalDay 7, a gap of 7.9 days
		// gives 7 and does not remind, while a gap of 8 days does, since the comparison is
		// strictly greater.
		float interval = ((today - dateToCheck) / (1000 * 60 * 60 * 24));

		int i = (int) interval;

		if (i > intervalDay) {
			return true;
		} else {
			return false;
		}

	}
}
