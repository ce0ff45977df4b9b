/*
 * Runs an endless attention loop on a view: it stays visible, pulses larger and back twice, fades
 * out, stays hidden, and then repeats. start picks the property-animator version on API 14 and up
 * and the older view-animation chain below that, and start_API_9_2 is a further variant built on
 * one AnimationSet. The view-animation chain loops because each step's end listener starts the
 * next step on the same view. The property version loops by restarting its AnimatorSet when it
 * ends, and no method here stops either loop.
 */
package com.obbemex.passwordlocker.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class StealthAnimator {
	
	
	private Context context;
	
	public StealthAnimator(Context context) {
		this.context = context;		
	}
	
	/**
	 * This is an instance method, so an existing StealthAnimator is needed to create another.
	 */
	public StealthAnimator newInstance(Context context) {
		return new StealthAnimator(context);
	}
	
	
	
	/**
	 * ICE_CREAM_SANDWICH is API level 14, which the View.ALPHA and SCALE properties used by
	 * start_API_14 require.
	 */
	public void start(View view){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			start_API_14(view);
		} else {
			start_API_9(view);
		}
	}
	
	public void start_API_9(final View view){

		// Alpha from 1 to 1 shows no change; it acts as a 600 ms visible hold before the first
		// pulse.
		final AlphaAnimation normalAnim = new AlphaAnimation(1, 1);
		normalAnim.setDuration(600);
		           
		// Pivots of 0.5 relative to self scale the view about its centre. Going from 1 to 1.3 is a
		// 100 ms grow that anim2 undoes, and anim3 and anim4 repeat the pair.
		final ScaleAnimation anim1 = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5);
		anim1.setDuration(100);
		
		final ScaleAnimation anim2 = new ScaleAnimation(1.3f, 1, 1.3f, 1, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5);
		anim2.setDuration(100);
		
		final ScaleAnimation anim3 = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5);
		anim3.setDuration(100);
				
		final ScaleAnimation anim4 = new ScaleAnimation(1.3f, 1, 1.3f, 1, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5, ScaleAnimation.RELATIVE_TO_SELF, (float)0.5);
		anim4.setDuration(100);
		
		
		// Fade animation
		final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(800);
		
		// View animations drop their transform when they end, so this 0-to-0 step is what keeps
		// the view hidden for 700 ms after the fade; without it the view would show at once.
		final AlphaAnimation normalAnim2 = new AlphaAnimation(0, 0);
		normalAnim2.setDuration(700);
		           
		// The listeners chain the steps normalAnim, anim1, anim2, anim3, anim4, alphaAnim,
		// normalAnim2 and back to normalAnim. One cycle lasts 600 + 4×100 + 800 + 700 = 2500 ms.
		normalAnim.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null)
		    		view.startAnimation(anim1);
		    		
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });	
		
		anim1.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(anim2);
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		
		anim2.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(anim3);
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		
		
		anim3.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(anim4);
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		
		anim4.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(alphaAnim);
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		
		alphaAnim.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(normalAnim2);	   
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		
		normalAnim2.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	if (view != null) 
		    		view.startAnimation(normalAnim);
		    		
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });
		view.startAnimation(normalAnim);	
		
	}
	
	
	
	public void start_API_9_2(final View view){
		
		// true makes the children share the set's interpolator. No start offsets are set, so all
		// seven children begin together, and the set runs as long as its longest child, the 800 ms
		// fade.
		AnimationSet set = new AnimationSet(true);
		
		
		
		
		final AlphaAnimation a1 = new AlphaAnimation(1, 1);
		a1.setDuration(600);
      
		// With no pivot arguments these scale about the view's top-left corner, unlike the centred
		// scales in start_API_9.
		final ScaleAnimation b1 = new ScaleAnimation(1, 1.3f, 1, 1.3f);
		b1.setDuration(100);
		
		final ScaleAnimation b2 = new ScaleAnimation(1.3f, 1, 1.3f, 1);
		b2.setDuration(100);
		
		final ScaleAnimation b3 = new ScaleAnimation(1, 1.3f, 1, 1.3f);
		b3.setDuration(100);			

		final ScaleAnimation b4 = new ScaleAnimation(1.3f, 1, 1.3f, 1);
		b4.setDuration(100);
		
		final AlphaAnimation a2 = new AlphaAnimation(1, 0);
		a2.setDuration(800);
		
		final AlphaAnimation a3 = new AlphaAnimation(0, 0);
		a3.setDuration(700);
		      
		
		set.addAnimation(a1);
		set.addAnimation(b1);
		set.addAnimation(b2);
		set.addAnimation(b3);
		set.addAnimation(b4);
		set.addAnimation(a2);
		set.addAnimation(a3);
		
		set.setAnimationListener(new Animation.AnimationListener(){
			 
		    public void onAnimationEnd(Animation animation) {
		    	
		    	animation.reset();
		    	animation.start();
		    }

		    public void onAnimationRepeat(Animation animation) { }
		             
		    public void onAnimationStart(Animation animation) { }
		 });		
		view.startAnimation(set);
	}
	
	public void start_API_14(final View view){

		// One AnimatorSet orders every step. The play/after links below fix the sequence, and each
		// pair joined by playTogether scales X and Y at the same time.
		AnimatorSet animatorSet = new AnimatorSet();

		// ofFloat with a single value animates from the view's current value, so each step
		// continues from where the previous one left the view.
		ObjectAnimator a1 = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f).setDuration(600);
		ObjectAnimator b1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.3f).setDuration(100);
		ObjectAnimator c1 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.3f).setDuration(100);

		ObjectAnimator b2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f).setDuration(100);
		ObjectAnimator c2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f).setDuration(100);

		ObjectAnimator b3 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.3f).setDuration(100);
		ObjectAnimator c3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.3f).setDuration(100);

		ObjectAnimator b4 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f).setDuration(100);
		ObjectAnimator c4 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f).setDuration(100);

		// Scaling to 1.0 when the view is already at 1.0 gives a 300 ms pause at normal size
		// before the fade.
		ObjectAnimator b5 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f).setDuration(300);
		ObjectAnimator c5 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f).setDuration(300);

		ObjectAnimator a2 = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f).setDuration(800);
		// Alpha from 0 to 0 holds the view hidden for 700 ms before the loop restarts.
		ObjectAnimator a3 = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f).setDuration(700);

		animatorSet.playTogether(b1, c1);
		animatorSet.playTogether(b5, c5);
		animatorSet.playTogether(b2, c2);
		animatorSet.playTogether(b3, c3);
		animatorSet.playTogether(b4, c4);


		// Resulting timeline: a 600 ms visible hold, four 100 ms scale steps (1.3, 1.0, 1.3, 1.0),
		// a 300 ms rest, an 800 ms fade and 700 ms hidden, for 2800 ms per cycle.
		animatorSet.play(a1).before(b1);
		animatorSet.play(b2).after(b1);
		animatorSet.play(b3).after(b2);
		animatorSet.play(b4).after(b3);
		animatorSet.play(b5).after(b4);
		animatorSet.play(a2).after(b5);
		animatorSet.play(a3).after(a2);


		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Loop the sequence forever
				animatorSet.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {


			}

			// Resets opacity and size at each start, so every cycle, including each restart after
			// the hidden phase, begins from a fully visible view at normal size.
			@Override
			public void onAnimationStart(Animator animation) {
				view.setAlpha(1);
				view.setScaleY(1);
				view.setScaleX(1);
			}
		});
		animatorSet.start();
	}
}
