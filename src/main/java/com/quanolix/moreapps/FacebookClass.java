/*
 * Shares in two asynchronous steps. facebooklogin saves the text and the picture id, registers a
 * login callback and asks for publish permission. Only a successful login goes on to sharePhoto,
 * which decodes the picture, captions it with the saved text and posts it. Each outcome of either
 * step ends in a short toast.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.quanolix.MyApplication;

import java.util.Arrays;

/**
 * Shares a quote on Facebook: logs the user in, then shares the page's picture with the quote's
 * text. The activity hands its results to callbackManager.
 */
public class FacebookClass {

	/**
	 * Public so the activity can forward its results. It is made once per instance and is the one
	 * registered on every login.
	 */
	public CallbackManager callbackManager;
	private Activity activity;
	private Context context;
	private String shareText;
	private int imageResId;

	public FacebookClass(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		callbackManager = CallbackManager.Factory.create();
	}

	public void facebooklogin(String text, int imageResId) {
		// These are stored before the login because the share runs later from the callback, which
		// reads them back.
		shareText = text;
		this.imageResId = imageResId;
		// The callback is registered on the shared LoginManager again on each call, always with
		// this instance's manager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				sharePhoto();
			}

			@Override
			public void onCancel() {
				showToast("Facebook login cancelled.");
			}

			@Override
			public void onError(FacebookException error) {
				showToast("Facebook login failed: " + error.getMessage());
			}
		});
		LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
	}

	private void sharePhoto() {
		// imageResId must name a decodable bitmap resource. BitmapFactory returns null for one it
		// can't decode.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), imageResId);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).setCaption(shareText).build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				showToast("Quote shared on Facebook.");
			}

			@Override
			public void onCancel() {
				showToast("Facebook share cancelled.");
			}

			@Override
			public void onError(FacebookException error) {
				showToast("Facebook share failed: " + error.getMessage());
			}
		});
	}

	private void showToast(String msg) {
		MyApplication.getInstance().displayToast(context, msg, Toast.LENGTH_SHORT);
	}
}
