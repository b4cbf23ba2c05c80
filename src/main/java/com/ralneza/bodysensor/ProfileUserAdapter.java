/*
 * Loads the stored person's profile from `DBProgramData` into the base adapter's widgets and
 * fields, and writes it back as a `ProfileData`. `updateProfileView` reads photo, name, birthday,
 * gender, body sizes in metric, sleep window and resting heart rate, then renders them in the
 * current unit. `saveProfile` converts back to metric if needed, stores the record, advances the
 * first-run container when hosted in one, then notifies the listener through the base class.
 */
package com.ralneza.bodysensor;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ralneza.bodysensor.data.ProfileData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Date;

public class ProfileUserAdapter extends ProfileAdapter {
    public ProfileUserAdapter(MXWActivity activity, DFProfile dfProfile) {
        super( activity , dfProfile );
    }

    public void updateProfileView() {
        mPhotoData = mPD.getPersonPhotoData();
        // The previous bitmap is dropped without recycling, and when no photo is stored the image
        // view keeps whatever it showed before.
        mBmpPhoto = null;
        if (mPhotoData != null) {
            mBmpPhoto = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length);
            mImagePhoto.setImageBitmap(mBmpPhoto);
        }

        String name = mPD.getPersonName();
        mEdtUserName.setText(name);

        mBirthday = mPD.getPersonBirthday();
        UtilCalendar cal = new UtilCalendar( mBirthday );
        Date date = new Date( cal.getTimeInMillis() );
        mTextBirthday.setText( UtilLocale.dateToString( date, UtilLocale.DateFmt.YMD ) );

        int gender = mPD.getPersonGender();
        // Gender 0 maps to male and any other value to female, the same mapping `saveProfile` uses
        // in reverse.
        mRGSex.check(gender == 0 ? R.id.rbtn_male : R.id.rbtn_female);

        double height = mPD.getPersonHeight();
        // Stored sizes are metric; both members of each pair are derived here so either unit can
        // be shown.
        mHeightCM = UtilCVT.doubleToInt( height );
        mHeightInch = UtilCVT.doubleToInt( UtilCVT.cmToInch(height) );

        double stride = mPD.getPersonStride();
        mStrideCM = UtilCVT.doubleToInt( stride );
        mStrideInch = UtilCVT.doubleToInt( UtilCVT.cmToInch(stride) );

        double weight = mPD.getPersonWeight();
        mWeightKg = UtilCVT.doubleToInt( weight );
        mWeightLbs = UtilCVT.doubleToInt( UtilCVT.kgToLb(weight) );

        if ( isMetric() )
            updateValueMetric();
        else
            updateValueImperial();

        // One calendar is reused for both labels; only hour and minute are changed, e.g. 1350
        // becomes 22:30.
        UtilCalendar timeCal = new UtilCalendar(new Date());
        mSleepTime= mPD.getPersonSMBegin();
        timeCal.set(UtilCalendar.HOUR_OF_DAY, mSleepTime/60);
        timeCal.set(UtilCalendar.MINUTE, mSleepTime%60);
        mTextSleepStart.setText(UtilLocale.calToString(timeCal, UtilLocale.DateFmt.HMa));

        mWakeTime = mPD.getPersonSMEnd();
        timeCal.set(UtilCalendar.HOUR_OF_DAY, mWakeTime/60);
        timeCal.set(UtilCalendar.MINUTE, mWakeTime%60);
        mTextSleepWake.setText(UtilLocale.calToString(timeCal, UtilLocale.DateFmt.HMa));

        restingHeartRate = mPD.getPersonRestingHeartRate();
        mTextRestingHeartRate.setText(restingHeartRate + "");
    }

    public void saveProfile() {
        String name = getEditText( mEdtUserName, "" );
        int gender = mRGSex.getCheckedRadioButtonId() == R.id.rbtn_male ? 0 : 1;

        double height, weight, stride;
        // The record is always saved in metric; in imperial mode inches and pounds are converted
        // back, e.g. 69 inches.
        if ( isMetric() ) {
            height = (double) mHeightCM;
            weight = (double) mWeightKg;
            stride = (double) mStrideCM;

        } else {
            height = UtilCVT.inchToCm( mHeightInch );
            weight = UtilCVT.lbToKg( mWeightLbs );
            stride = UtilCVT.inchToCm( mStrideInch );
        }
        ProfileData pd = new ProfileData();
        pd.name = name;
        pd.gender = gender;
        pd.birthday = mBirthday;
        pd.height = height;
        pd.weight = weight;
        pd.stride = stride;
        pd.photo = mPhotoData;
        pd.sleepLogBegin = mSleepTime;
        pd.sleepLogEnd = mWakeTime;
        pd.restingHeartRate = restingHeartRate;
        pd.age = mAge;

        mPD.saveUserProfile(pd);

        // The first-run step advances before the base class notifies the listener.
        if (mFragment instanceof FContainerFirst) {
            FContainerFirst fm2First = (FContainerFirst)mFragment;
            fm2First.nextStep();
        }

        super.saveProfile();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
