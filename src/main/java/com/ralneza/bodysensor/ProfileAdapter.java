/*
 * Binds a profile-editing screen to a set of in-memory profile values and keeps the on-screen text
 * in step with them. The constructor registers the object with the activity for back presses and
 * cropped images, and reads the unit setting. `initProfileView` must run next, because it looks up
 * every widget and creates the picker panel that `onClick`, `onBackPressed` and `release` use. Row
 * clicks open a picker panel, the date dialog or a dialog fragment. Their callbacks set both the
 * metric and the imperial field and refresh the label. Subclasses fill the fields in
 * `updateProfileView` and persist them in `saveProfile`, and `release` undoes the registrations.
 */
package com.ralneza.bodysensor;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFEditPhoto;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.DFRestingHeartRate;
import com.ralneza.bodysensor.listener.OnBackPressedListener;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ralneza.bodysensor.ui.ProfilePickerPanel;
import com.ralneza.bodysensor.ui.ViewLinearLayout;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

/**
 * One object serves as the click, picker, photo-edit, resting-heart-rate, crop and back-press
 * listener, so every result lands in the shared fields below.
 */
public abstract class ProfileAdapter implements View.OnClickListener, ProfilePickerPanel.OnProfileChangedListener,
        DFEditPhoto.OnEditPhotoListener, DFRestingHeartRate.OnEditRestingHeartRate, OnCropImageCallback,
        OnBackPressedListener {
    protected MXWActivity mActivity;
    protected DBProgramData mPD;
    protected SharedPrefWrapper mSharedPref;
    protected DFProfile mDFProfile;

    protected ImageView mImagePhoto;
    protected Bitmap mBmpPhoto;
    /**
     * PNG bytes of the current photo, or null after the photo is removed; this is the form a
     * subclass saves.
     */
    protected byte[] mPhotoData;
    protected EditText mEdtUserName;
    protected TextView mTextBirthday, mTextHeight, mTextWeight, mTextStride, mTextSleepStart, mTextSleepWake, mTextRestingHeartRate;

    private DatePickerDialog datePickerDialog;
    protected long mBirthday;
    /**
     * Paired values: each height, weight and stride callback sets both members of a pair, so
     * either unit can be displayed or saved without asking the picker again.
     */
    protected int mHeightCM, mHeightInch, mWeightKg, mWeightLbs, mStrideCM, mStrideInch;
    /**
     * Minutes after midnight, e.g. 22:30 is stored as 22*60+30 = 1350; `mWakeTime` uses the same
     * encoding.
     */
    protected int mSleepTime;
    protected int mWakeTime;

    private InputMethodManager mInputManager;
    protected RadioGroup mRGSex;
    private ProfilePickerPanel mProfilePicker;
    protected ViewLinearLayout mProfileLayout;
    private OnProfileUpdateListener mListener;
    /**
     * Replaced in the constructor by the stored unit setting; it decides which field of each pair
     * is shown and which mode the pickers open in.
     */
    private UnitType mUnit = UnitType.METRIC;
    protected Fragment mFragment;

    protected int restingHeartRate;
    protected int maxHeartRate;
    /**
     * Stays 47 until a birthday is picked in the dialog, which then recomputes it.
     */
    protected int mAge = 47;

    public ProfileAdapter(MXWActivity activity, DFProfile dfProfile) {
        mActivity = activity;
        // These registrations stay in place until `release` removes them.
        mActivity.addOnBackPressedListener(this);
        mActivity.setOnCropImageListener(this);
        mDFProfile = dfProfile;
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        mUnit = mSharedPref.getProfileUnit();
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    abstract public void updateProfileView();

    /**
     * The base version only notifies the listener; a subclass persists its data first and then
     * calls this.
     */
    public void saveProfile() {
        if (mListener != null)
            mListener.onProfileUpdate();
    }

    public void setOnGroupProfileListener(OnProfileUpdateListener listener) {
        mListener = listener;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Falls back to `def` only when the field is empty; whitespace counts as text.
     */
    protected String getEditText(EditText edt, String def) {
        String text = edt.getText().toString();
        return text.length() > 0 ? text : def;
    }

    /**
     * Frees the bitmap and clears every registration made in the constructor and
     * `initProfileView`; the picker panel must already exist.
     */
    public void release() {
        recyclePhoto();
        mActivity.removeOnBackPressedListener(this);
        mActivity.setOnCropImageListener(null);
        mProfilePicker.setListener(null);
    }

    public void recyclePhoto() {
        if (mBmpPhoto != null) {
            mBmpPhoto.recycle();
            mBmpPhoto = null;
        }
    }

    protected boolean isMetric() {
        return mUnit == UnitType.METRIC;
    }

    /**
     * A null bitmap leaves the current photo untouched. The old bitmap is recycled before it is
     * replaced, and the new one is encoded to PNG, a lossless format, so the quality argument has
     * no effect.
     */
    private void updateProfilePhoto(Bitmap bitmap) {
        if (bitmap == null)
            return;
        recyclePhoto();
        mBmpPhoto = bitmap;
        mImagePhoto.setImageBitmap(mBmpPhoto);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        mPhotoData = stream.toByteArray();
    }

    private void removeProfilePhoto() {
        recyclePhoto();
        mPhotoData = null;
        // Shows the default placeholder image, while `mPhotoData` stays null so no photo is saved.
        mImagePhoto.setImageResource(R.mipmap.profile_photo);
    }

    /**
     * Only the user name is validated; an empty name shows a toast and returns false.
     */
    public boolean checkProfileDate() {
        if (getEditText(mEdtUserName, "").equals("")) {
            WarningUtil.showToastLong(mActivity, R.string.warning_username_empty);
            return false;
        }

        return true;
    }

    /**
     * Each row container gets the click listener, while the inner text view only displays the
     * value; the ids tested in `onClick` are these row ids.
     */
    public void initProfileView(final View view) {
        mProfilePicker = new ProfilePickerPanel(view);
        mProfilePicker.setListener(this);

        mProfileLayout = (ViewLinearLayout) view.findViewById(R.id.profile_layout);
        mProfileLayout.setHideInputNonEditing(true, mDFProfile);

        mEdtUserName = (EditText) view.findViewById(R.id.edit_username);
        view.findViewById(R.id.view_username).setOnClickListener(this);
        mTextBirthday = (TextView) view.findViewById(R.id.text_birthday);
        view.findViewById(R.id.view_birthday).setOnClickListener(this);
        mRGSex = (RadioGroup) view.findViewById(R.id.radio_sex);
        view.findViewById(R.id.view_sex).setOnClickListener(this);
        mTextHeight = (TextView) view.findViewById(R.id.text_height);
        view.findViewById(R.id.view_height).setOnClickListener(this);
        mTextWeight = (TextView) view.findViewById(R.id.text_weight);
        view.findViewById(R.id.view_weight).setOnClickListener(this);
        mTextStride = (TextView) view.findViewById(R.id.text_stride);
        view.findViewById(R.id.view_stride).setOnClickListener(this);
        mTextSleepStart = (TextView) view.findViewById(R.id.text_sleep_start_time);
        view.findViewById(R.id.view_sleep_start_time).setOnClickListener(this);
        mTextSleepWake = (TextView) view.findViewById(R.id.text_sleep_wake_time);
        view.findViewById(R.id.view_sleep_wake_time).setOnClickListener(this);

        mImagePhoto = (ImageView) view.findViewById(R.id.image_profile_photo);
        mImagePhoto.setOnClickListener(this);
        mTextRestingHeartRate = (TextView) view.findViewById(R.id.resting_heart_rate_result);
        view.findViewById(R.id.view_resting_heart_rate).setOnClickListener(this);
    }

    /**
     * Returns an empty string for a negative value or for inches outside 0..11; e.g. 5 and 9 give
     * "5" + feet suffix + space + "9" + inch suffix.
     */
    private String getImperialString(int ft, int inch) {
        if (ft < 0 || inch < 0 || inch >= 12)
            return "";

        return Integer.toString(ft) + mActivity.getResources().getString(R.string.str_ft_simple)
                + mActivity.getResources().getString(R.string.space) + Integer.toString(inch) + mActivity.getResources().getString(R.string.str_in_simple);
    }

    public void updateValueMetric() {
        String text = String.valueOf(mHeightCM) + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextHeight.setText(text);

        text = String.valueOf(mStrideCM) + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextStride.setText(text);

        text = String.valueOf(mWeightKg) + " " + mActivity.getResources().getString(R.string.cpKg);
        mTextWeight.setText(text);
    }

    public void updateValueImperial() {
        // Total inches are split into feet and remainder, e.g. 69 inches becomes 5 ft 9 in.
        String text = getImperialString(mHeightInch / 12, mHeightInch % 12);
        mTextHeight.setText(text);

        text = getImperialString(mStrideInch / 12, mStrideInch % 12);
        mTextStride.setText(text);

        text = String.valueOf(mWeightLbs) + " " + mActivity.getResources().getString(R.string.cpLbs);
        mTextWeight.setText(text);
    }

    @Override
    public void onClick(View view) {
        // Returns early when `MXWApp.isClickFast` reports the view, so those clicks open nothing.
        if (MXWApp.isClickFast(view))
            return;
        switch (view.getId()) {
            case R.id.view_username:
                mEdtUserName.requestFocus();
                mInputManager.showSoftInput(mEdtUserName, 0);
                break;

            case R.id.view_sex:
                // Flips the selection; if neither button is checked, the id is -1, so female is
                // chosen.
                int checked = mRGSex.getCheckedRadioButtonId() == R.id.rbtn_female ? R.id.rbtn_male : R.id.rbtn_female;
                mRGSex.check(checked);
                break;

            case R.id.view_birthday:
                showBirthdayPickerDialog(mBirthday);
                break;

            case R.id.view_height:
                // The height, weight and stride pickers always receive the metric value plus the
                // unit flag.
                mProfilePicker.showHeightPicker(mHeightCM, isMetric());
                break;

            case R.id.view_weight: {
                // Weight and stride are gated by `isClickable`, but height is not.
                if (!isClickable()) return;
                mProfilePicker.showWeightPicker(mWeightKg, isMetric());
                break;
            }
            case R.id.view_stride: {
                if (!isClickable()) return;
                mProfilePicker.showStridePicker(mStrideCM, isMetric());
                break;
            }
            case R.id.view_sleep_start_time:
                mProfilePicker.showSleepTimePicker(mSleepTime, false);
                break;

            case R.id.view_sleep_wake_time:
                mProfilePicker.showSleepTimePicker(mWakeTime, true);
                break;

            case R.id.image_profile_photo: {
                DFEditPhoto df = new DFEditPhoto();
                df.setOnEditPhotoListener(this);
                df.showHelper(mActivity);
                break;
            }
            case R.id.view_resting_heart_rate: {
                DFRestingHeartRate df = new DFRestingHeartRate();
                df.setOnRestingHeartRateListener(this);
                df.showHelper(mActivity);
                break;
            }
        }
    }

    /**
     * The year, month and day read from the stored birthday become the dialog's initial date; the
     * chosen date comes back through `onBirthdayDone`.
     */
    public void showBirthdayPickerDialog(long birthday) {
        UtilCalendar cal = new UtilCalendar(birthday);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                onBirthdayDone(year, monthOfYear, dayOfMonth);

            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The birthday is stored at midnight of the chosen day. Age is the current year minus the
     * birth year, so someone whose birthday is still ahead this year counts one year older.
     */
    public void onBirthdayDone(int year, int month, int day) {
        UtilCalendar cal = new UtilCalendar(year, month, day, 0, 0, 0);
        mTextBirthday.setText(UtilLocale.calToString(cal, UtilLocale.DateFmt.YMD));
        mBirthday = cal.getUnixTime();
        mAge = getThisYear() - year;
    }

    @Override
    public void onHeightDone(int heightCm) {
        mHeightCM = heightCm;
        // The imperial pair is derived through `UtilCVT` so it matches the picked centimetres.
        mHeightInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(heightCm));

        String strCm = heightCm + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextHeight.setText(strCm);
    }

    @Override
    public void onHeightDone(int ft, int inch) {
        // e.g. 5 ft 9 in gives 69 inches. The centimetre value is cast to int, which drops the
        // fraction.
        mHeightInch = ft * 12 + inch;
        mHeightCM = (int) UtilCVT.inchToCm(mHeightInch);
        mTextHeight.setText(getImperialString(ft, inch));
    }

    @Override
    public void onStrideDone(int strideCm) {
        mStrideCM = strideCm;
        mStrideInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(strideCm));

        String strCm = strideCm + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextStride.setText(strCm);
    }

    @Override
    public void onStrideDone(int ft, int inch) {
        // e.g. 2 ft 4 in gives 28 inches. The centimetre value is cast to int, which drops the
        // fraction.
        mStrideInch = ft * 12 + inch;
        mStrideCM = (int) UtilCVT.inchToCm(mStrideInch);
        mTextStride.setText(getImperialString(ft, inch));
    }

    @Override
    public void onWeightKgDone(int kg) {
        mWeightKg = kg;
        mWeightLbs = UtilCVT.doubleToInt(UtilCVT.kgToLb(kg));

        String strKg = kg + " " + mActivity.getResources().getString(R.string.cpKg);
        mTextWeight.setText(strKg);
    }

    @Override
    public void onWeightLbsDone(int lbs) {
        mWeightLbs = lbs;
        // The cast drops the fraction of the converted kilograms.
        mWeightKg = (int) UtilCVT.lbToKg(lbs);

        String strLbs = lbs + " " + mActivity.getResources().getString(R.string.cpLbs);
        mTextWeight.setText(strLbs);
    }

    @Override
    public void onSleepStartDone(int hourOfDay, int minute) {
        // The value is stored as minutes after midnight; today's date serves only to format the
        // hour and minute for display.
        mSleepTime = hourOfDay * 60 + minute;
        UtilCalendar cal = new UtilCalendar(new Date());
        cal.set(UtilCalendar.HOUR_OF_DAY, hourOfDay);
        cal.set(UtilCalendar.MINUTE, minute);
        mTextSleepStart.setText(UtilLocale.calToString(cal, UtilLocale.DateFmt.HMa));
        Timber.e("mSleepTime = %s", mSleepTime);
    }

    @Override
    public void onSleepWakeDone(int hourOfDay, int minute) {
        // Same encoding as the sleep start, e.g. 6:45 gives 405.
        mWakeTime = hourOfDay * 60 + minute;
        UtilCalendar cal = new UtilCalendar(new Date());
        cal.set(UtilCalendar.HOUR_OF_DAY, hourOfDay);
        cal.set(UtilCalendar.MINUTE, minute);
        mTextSleepWake.setText(UtilLocale.calToString(cal, UtilLocale.DateFmt.HMa));
        Timber.e("mWakeTime = %s", mWakeTime);
    }

    @Override
    public void onRemovePhoto() {
        removeProfilePhoto();
    }

    @Override
    public void onCropImageGot(Bitmap bitmap) {
        updateProfilePhoto(bitmap);
    }

    @Override
    public void onRestingHeartRateChange(String restingHeartRate) {
        // `parseInt` throws `NumberFormatException` for non-numeric text, and the label shows the
        // string exactly as received.
        this.restingHeartRate = Integer.parseInt(restingHeartRate);
        mTextRestingHeartRate.setText(restingHeartRate);
    }

    @Override
    public boolean onBackPressed() {
        Timber.d("onBackPressed , mProfilePicker.isVisible() = %s", mProfilePicker.isVisible());
        if (mProfilePicker.isVisible()) {
            mProfilePicker.hide();
            return true;
        }

        return false;
    }

    private void showDlgDeviceNotConnected() {
        WarningUtil.showDFMessageOK(mActivity, 0, R.string.dlg_device_disconnectd_content);
    }

    /**
     * During the app's first start this always allows the click. Otherwise it follows
     * `MXWApp.isDeviceReady`, and only a `ProfileUserAdapter` also shows the disconnected dialog
     * when the device isn't ready.
     */
    private boolean isClickable() {
        boolean isDeviceReady = MXWApp.isDeviceReady();
        if (mSharedPref.isAppFirstStart())
            return true;

        if (this instanceof ProfileUserAdapter && !isDeviceReady)
            showDlgDeviceNotConnected();

        return isDeviceReady;
    }

    private int getThisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Notified from the base `saveProfile` after a subclass has stored its data.
     */
    public interface OnProfileUpdateListener {
        void onProfileUpdate();
    }

}
