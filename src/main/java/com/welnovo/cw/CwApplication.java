/*
 * Holds process-wide state that screens share through plain getters and setters: the trial-login
 * flag, the floating view and its window layout, the images currently picked and the collection
 * units. Nothing here loads or checks data. Callers fill the lists on demand, as
 * ChooseCollectionActivity.collections does.
 */
package com.welnovo.cw;

import android.app.Application;
import android.view.WindowManager;

import com.welnovo.cw.bean.CollectionBean;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.view.FloatView;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: state shared between screens (the trial bar, the images picked, the
 * collection units loaded).
 */
public class CwApplication extends Application {

	/** True while a trial ("cy") session is being chosen or used. */
	private boolean cyLogin;

	private FloatView floatView;

	private boolean hasFloatView;

	/**
	 * One LayoutParams object is created with the application, and every caller gets and edits
	 * this same instance.
	 */
	private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	/**
	 * setSelectedImages stores the caller's list itself rather than a copy, so the caller and
	 * every later reader share one list.
	 */
	private List<UnderlyingDocumentPhotoBean> selectedImages = new ArrayList<UnderlyingDocumentPhotoBean>();

	/**
	 * Starts empty. ChooseCollectionActivity.collections treats an empty list as not yet loaded
	 * and replaces it with the units read from collection.txt.
	 */
	private List<CollectionBean> collections = new ArrayList<CollectionBean>();

	public boolean isCyLogin() {
		return cyLogin;
	}

	public void setCyLogin(boolean cyLogin) {
		this.cyLogin = cyLogin;
	}

	public FloatView getFloatView() {
		return floatView;
	}

	public void setFloatView(FloatView floatView) {
		this.floatView = floatView;
	}

	public boolean isHasFloatView() {
		return hasFloatView;
	}

	public void setHasFloatView(boolean hasFloatView) {
		this.hasFloatView = hasFloatView;
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public List<UnderlyingDocumentPhotoBean> getSelectedImages() {
		return selectedImages;
	}

	public void setSelectedImages(List<UnderlyingDocumentPhotoBean> selectedImages) {
		this.selectedImages = selectedImages;
	}

	public List<CollectionBean> getCollections() {
		return collections;
	}

	public void setCollections(List<CollectionBean> collections) {
		this.collections = collections;
	}
}
