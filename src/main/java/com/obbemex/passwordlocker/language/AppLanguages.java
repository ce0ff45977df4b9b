/*
 * Builds a fixed table of the app's languages, each pairing a locale code with a stable number,
 * and hides some entries on older API levels. The constructor fills the list in display order.
 * getLanguages removes unsupported numbers from that same list in place, and the lookups by number
 * or by code search the filtered result. Numbers are not list positions: Danish has number 1 but
 * is third in the list, so callers must find entries through getNumber rather than by index.
 */
package com.obbemex.passwordlocker.language;

import java.util.ArrayList;
import java.util.List;

public class AppLanguages {

    /**
     * Each *_NUM is the id paired with its *_LANG code. Ids 0 to 23 are each used once, and they
     * are the values getLanguageObjectByNum matches against.
     */
    private final String EN_LANG = "en";
    private final int EN_NUM = 0;

    private final String SPAN_LANG = "es";
    private final int SPAN_NUM = 2;

    private final String DANISH_LANG = "da";
    private final int DANISH_NUM = 1;

    private final String DUTCH_LANG = "nl";
    private final int DUTCH_NUM = 6;

    private final String FINNISH_LANG = "fi";
    private final int FINNISH_NUM = 11;

    private final String FRANCE_LANG = "fr";
    private final int FRANCE_NUM = 3;

    private final String HUNGARIAN_LANG = "hu";
    private final int HUNGARIAN_NUM = 5;

    private final String ITALIAN_LANG = "it";
    private final int ITALIAN_NUM = 4;

    private final String POLISH_LANG = "pl";
    private final int POLISH_NUM = 7;

    /**
     * Region-qualified codes such as pt_BR and zh_CN are exactly the strings
     * AppLanguageUtil.setAppLocale handles specially.
     */
    private final String BRAZIL_LANG = "pt_BR";
    private final int BRAZIL_NUM = 8;

    private final String PORTUGAL_LANG = "pt_PT";
    private final int PORTUGAL_NUM = 9;

    private final String RUSSIAN_LANG = "ru";
    private final int RUSSIAN_NUM = 10;

    //========= 12 - 23
    private final String ARABIC_LANG = "ar";
    private final int ARABIC_NUM = 12;

    private final String ZH_CN_LANG = "zh_CN"; //Chinese Simplified
    private final int ZH_CN_NUM = 13;

    private final String ZH_TW_LANG = "zh_TW"; //Chinese Traditional
    private final int ZH_TW_NUM = 14;

    private final String GERMAN_LANG = "de";
    private final int GERMAN_NUM = 15;

    private final String HINDI_LANG = "hi";
    private final int HINDI_NUM = 16;

    private final String INDONESIAN_LANG = "in"; //Indonesian
    private final int INDONESIAN_NUM = 17;

    private final String JAPAN_LANG = "ja";
    private final int JAPAN_NUM = 18;

    private final String KOREAN_LANG = "ko";
    private final int KOREAN_NUM = 19;

    private final String THAI_LANG = "th";
    private final int THAI_NUM = 20;

    private final String TURKISH_LANG = "tr";
    private final int TURKISH_NUM = 21;

    private final String UKRAINIAN_LANG = "uk";
    private final int UKRAINIAN_NUM = 22;

    private final String VIETNAM_LANG = "vi";
    private final int VIETNAM_NUM = 23;

    /**
     * The field is shared by getLanguages and filterLanguages, which remove entries from it
     * directly, so any filtering lasts for the life of this instance.
     */
    private List<LanguageObject> list;


    /**
     * Adds 24 entries in display order. The trailing counts number positions from 1 and are not
     * the language numbers.
     */
    public AppLanguages() {
        list = new ArrayList<>();

        LanguageObject en = new LanguageObject();
        en.setLanguage(EN_LANG);
        en.setNumber(EN_NUM);

        list.add(en); //1

        LanguageObject sp = new LanguageObject();
        sp.setLanguage(SPAN_LANG);
        sp.setNumber(SPAN_NUM);

        list.add(sp); //2


        LanguageObject da = new LanguageObject();
        da.setLanguage(DANISH_LANG);
        da.setNumber(DANISH_NUM);

        list.add(da); //3


        LanguageObject nl = new LanguageObject();
        nl.setLanguage(DUTCH_LANG);
        nl.setNumber(DUTCH_NUM);

        list.add(nl); //4


        LanguageObject fi = new LanguageObject();
        fi.setLanguage(FINNISH_LANG);
        fi.setNumber(FINNISH_NUM);

        list.add(fi); //5

        LanguageObject fr = new LanguageObject();
        fr.setLanguage(FRANCE_LANG);
        fr.setNumber(FRANCE_NUM);

        list.add(fr); //6

        LanguageObject hu = new LanguageObject();
        hu.setLanguage(HUNGARIAN_LANG);
        hu.setNumber(HUNGARIAN_NUM);

        list.add(hu); //7

        LanguageObject it_it = new LanguageObject();
        it_it.setLanguage(ITALIAN_LANG);
        it_it.setNumber(ITALIAN_NUM);

        list.add(it_it); //8


        LanguageObject pl = new LanguageObject();
        pl.setLanguage(POLISH_LANG);
        pl.setNumber(POLISH_NUM);

        list.add(pl); //9

        LanguageObject pt_br = new LanguageObject();
        pt_br.setLanguage(BRAZIL_LANG);
        pt_br.setNumber(BRAZIL_NUM);

        list.add(pt_br); //10

        LanguageObject pt_pt = new LanguageObject();
        pt_pt.setLanguage(PORTUGAL_LANG);
        pt_pt.setNumber(PORTUGAL_NUM);

        list.add(pt_pt); //11


        LanguageObject ru_rf = new LanguageObject();
        ru_rf.setLanguage(RUSSIAN_LANG);
        ru_rf.setNumber(RUSSIAN_NUM);

        list.add(ru_rf); //12


        //========== (12 onward)
        LanguageObject ar = new LanguageObject();
        ar.setLanguage(ARABIC_LANG);
        ar.setNumber(ARABIC_NUM);

        list.add(ar); //13

        LanguageObject zh_CN = new LanguageObject();
        zh_CN.setLanguage(ZH_CN_LANG);
        zh_CN.setNumber(ZH_CN_NUM);

        list.add(zh_CN); //14


        LanguageObject zh_TW = new LanguageObject();
        zh_TW.setLanguage(ZH_TW_LANG);
        zh_TW.setNumber(ZH_TW_NUM);

        list.add(zh_TW); //15


        LanguageObject de = new LanguageObject();
        de.setLanguage(GERMAN_LANG);
        de.setNumber(GERMAN_NUM);

        list.add(de); //16

        LanguageObject hi = new LanguageObject();
        hi.setLanguage(HINDI_LANG);
        hi.setNumber(HINDI_NUM);

        list.add(hi); //17

        LanguageObject in = new LanguageObject();
        in.setLanguage(INDONESIAN_LANG);
        in.setNumber(INDONESIAN_NUM);

        list.add(in); //18

        LanguageObject ja = new LanguageObject();
        ja.setLanguage(JAPAN_LANG);
        ja.setNumber(JAPAN_NUM);

        list.add(ja); //19

        LanguageObject ko = new LanguageObject();
        ko.setLanguage(KOREAN_LANG);
        ko.setNumber(KOREAN_NUM);

        list.add(ko); //20

        LanguageObject th = new LanguageObject();
        th.setLanguage(THAI_LANG);
        th.setNumber(THAI_NUM);

        list.add(th); //21

        LanguageObject tr = new LanguageObject();
        tr.setLanguage(TURKISH_LANG);
        tr.setNumber(TURKISH_NUM);

        list.add(tr); //22

        LanguageObject uk = new LanguageObject();
        uk.setLanguage(UKRAINIAN_LANG);
        uk.setNumber(UKRAINIAN_NUM);

        list.add(uk); //23

        LanguageObject vi = new LanguageObject();
        vi.setLanguage(VIETNAM_LANG);
        vi.setNumber(VIETNAM_NUM);

        list.add(vi); //24



    }

    /**
     * list to remove value for api 8 to 9
     */
    private List<Integer> getListNumberApi8To9() {
        List<Integer> l = new ArrayList<>();
        l.add(ARABIC_NUM);
        l.add(HINDI_NUM);

        return l;
    }

    /**
     * list to remove value for api 10 to 15
     */
    private List<Integer> getListNumberApi10To15() {
        List<Integer> l = new ArrayList<>();

        l.add(HINDI_NUM);

        return l;
    }

    /**
     * Filtering depends on API level, and the first matching branch wins. Level 16 and up keeps
     * all 24 entries, 10 to 15 drops Hindi (23 left), and 8 and 9 drop Arabic and Hindi (22 left).
     * Levels below 8 match no branch and keep everything. Repeated calls change nothing more,
     * because the numbers to remove are already gone.
     */
    public List<LanguageObject> getLanguages() {

        boolean jellyBean = AndroidVersion.isJellyBean();
        boolean api10To15 = AndroidVersion.isApi10To15();
        boolean apiApi8To9 = AndroidVersion.isApi8To9();

        if (jellyBean) {

                /* no need to filter languages */
        } else if (api10To15) {

            filterLanguages(getListNumberApi10To15(), list);

        } else if (apiApi8To9) {

            filterLanguages(getListNumberApi8To9(), list);
        }//else if

        return list;
    }


    public List<LanguageObject> filterLanguages(List<Integer> listNumberToRemove,
                                                List<LanguageObject> languages) {

        // Removing at i shifts the next entry down into slot i, so i-- makes the loop read that
        // slot again. For example, removing Hindi at index 16 moves Indonesian to 16, and it is
        // checked next instead of skipped.
        for (int i = 0; i < languages.size(); i++) {

            LanguageObject obj = languages.get(i);

            for (Integer n : listNumberToRemove) {

                if (n == obj.getNumber()) {

                    languages.remove(i);
                    i--;
                    // Stops testing further numbers against an entry that has already been
                    // removed.
                    break;
                }
            }

        }//for

        return list;
    }


    /**
     * An unparsable or null numStr throws NumberFormatException, which leaves num at 0 and so
     * resolves to English. The result is null when the number is absent from the filtered list,
     * for example 16 (Hindi) on API 10 to 15.
     */
    public LanguageObject getLanguageObjectByNum(String numStr) {
        int num = 0;

        try {

            num = Integer.valueOf(numStr);

        } catch (NumberFormatException e) {

        }

        List<LanguageObject> list = getLanguages();

        LanguageObject target = null;

        for (LanguageObject obj : list) {

            if (obj.getNumber() == num) {

                target = obj;
                break;
            }
        }

        return target;
    }


    /**
     * Returns the first entry, in list order, whose code occurs anywhere inside code, so a full
     * tag such as "en_US" matches "en". Because the test is containment rather than equality, an
     * earlier short code can win over a later entry that also fits. code must not be null, and
     * when nothing matches the result is null.
     */
    public LanguageObject getLanguageObjectByCode(String code) {

        List<LanguageObject> list = getLanguages();

        LanguageObject target = null;

        for (LanguageObject obj : list) {

            if (code.contains(obj.getLanguage())) {

                target = obj;
                break;
            }
        }

        return target;
    }


}
