/*
 * Bottom-sheet dialog that offers four photo actions: take a photo, pick one from the gallery,
 * remove the current photo, or cancel. Camera and gallery requests are started on the hosting
 * activity, so their results arrive there rather than in this fragment. Removal is reported
 * through an optional listener. Any button click dismisses the dialog after its action runs.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;

public class DFEditPhoto extends DFBaseFromBottom implements View.OnClickListener
{

	/**
	 * Stays null until setOnEditPhotoListener is called, in which case Remove only dismisses.
	 */
	private OnEditPhotoListener mListener = null;

	private Button mBtnCamera, mBtnGallery, mBtnRemove, mBtnCancel;

	/**
	 * Set by a cast in onCreateView, so the host must be an MXWActivity or a ClassCastException is
	 * thrown.
	 */
	private MXWActivity mActivity;

	public void setOnEditPhotoListener(OnEditPhotoListener listener)
	{
		this.mListener = listener;
	}

	public void onDestroyView()
	{
		super.onDestroyView();

		// Unhooks the buttons from this fragment so the views no longer refer to it once
		// destroyed.
		this.mBtnCamera.setOnClickListener(null);
		this.mBtnGallery.setOnClickListener(null);
		this.mBtnRemove.setOnClickListener(null);
		this.mBtnCancel.setOnClickListener(null);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		this.mActivity = ((MXWActivity) getActivity());
		getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent_grey);
		View view = inflater.inflate(R.layout.df_edit_photo, container);
		this.mBtnCamera = ((Button) view.findViewById(R.id.btn_take_photo));
		this.mBtnCamera.setOnClickListener(this);
		this.mBtnGallery = ((Button) view.findViewById(R.id.btn_open_gallery));
		this.mBtnGallery.setOnClickListener(this);
		this.mBtnRemove = ((Button) view.findViewById(R.id.btn_remove_photo));
		this.mBtnRemove.setOnClickListener(this);
		this.mBtnCancel = ((Button) view.findViewById(R.id.btn_cancel));
		this.mBtnCancel.setOnClickListener(this);
		
		return view;
	}

	private void takePhoto()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			// Request code 10000 marks a camera result in the activity's onActivityResult.
			this.mActivity.startActivityForResult(intent, 10000);
		} catch (ActivityNotFoundException e)
		{
			String message = "Whoops - your device doesn't support capturing images!";
			// Thrown when no installed app handles the capture intent.
			Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void openGallery()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// Request code 10001 marks a gallery pick, set apart from the camera's 10000.
			this.mActivity.startActivityForResult(intent, 10001);
		} catch (ActivityNotFoundException e)
		{
			String message = "Whoops - your device doesn't support capturing images!";
			Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	@Override
	public String getDialogTag()
	{
		return "df_edit_photo";
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_open_gallery:
			openGallery();
			break;
		case R.id.btn_remove_photo:
			if (this.mListener != null)
			{
				this.mListener.onRemovePhoto();
			}
			break;
		}
		// Cancel has no case and reaches only this dismissal.
		getDialog().dismiss();
	}

	public static interface OnEditPhotoListener
	{
		public abstract void onRemovePhoto();
	}
	
}
