/*
 * Converts comma-separated raw sample strings into numbers and filters them, keeping no state
 * between calls. mtkFilter scales integer counts into signed doubles, and getSequence and
 * getRawDataContext split the leading field from the rest. filter chains the pieces:
 * forward-backward Butterworth low-pass passes, then first-order high-pass passes, then trimming
 * of leading samples.
 */
package com.ixvanix.bluetooth.rawdata;

import java.util.ArrayList;

public class BioRawDataMethod {
    // =============
    // rawData
    // =============

    public ArrayList mtkFilter(String data){

        ArrayList mtkForwardArray=new ArrayList();

        if(data!=null){
            String[] dataArray = data.split(",");
            double result=0;
            for(String temp:dataArray){
                Integer tempInt=Integer.parseInt(temp);

                // Counts above 4194304 (2^22) are folded to negative by subtracting 8388608
                // (2^23), so 8388607 becomes -1, while 4194304 itself stays positive. A
                // non-integer field throws NumberFormatException.
                if(tempInt>4194304){
                    tempInt-=8388608;
                }

                // Scales by 4/2^23 and then by 6000, so 1048576 gives 0.5*6000 = 3000.0 and
                // 4194304 gives 12000.0.
                result=(double)tempInt*4.0/Math.pow(2,23)*6.0*1000.0;
                mtkForwardArray.add(result);
            }
        }

        return mtkForwardArray;

    }

    // get data sequence
    public int getSequence(String rawData){

        int sequence=0;
        if(rawData !=null){
            String[] dataArray = rawData.split(",");
            if(dataArray.length>0){
                // The first field is the sequence number. Null input yields 0, but an empty string
                // splits to one empty field and makes parseInt throw.
                sequence=Integer.parseInt(dataArray[0]);
            }
        }
        return sequence;
    }

    // get contxt, exclude sequence
    public String getRawDataContext(String data){

        String context="";
        if(data !=null){
            String[] dataArray = data.split(",");
            if(dataArray.length>0){
                // Removes the first occurrence of the leading field plus its comma, so "12,3,4"
                // becomes "3,4". A string with no comma comes back unchanged.
                context=data.replaceFirst(dataArray[0]+",","");
            }
        }
        return context ;
    }

    // split raw data into an ArrayList
    public ArrayList getRawDataArray(String data){

        ArrayList rawDataArrayList=new ArrayList();
        if(data !=null){
            String[] dataArray = data.split(",");
            for(String temp:dataArray){
                rawDataArrayList.add(temp);
            }
        }
        return rawDataArrayList ;
    }


    public ArrayList<Double> filter(ArrayList<Double> contextArray,double sampleTime,double highPassCutOff,double lowPassCutOff,int order, int secondNo){

        // low-pass -----------------------------------------------

        ArrayList<Double> butterworthArray=iterativeButterworth(contextArray,lowPassCutOff,order,(double)(1/sampleTime));

        // ---------------------------------------------------------


        // high-pass ----------------------------------------------

        ArrayList<Double> highPassArray=iterativeHighPassFilter(butterworthArray,sampleTime,highPassCutOff,order);

        // filter ---------------------------------------------------------------------

        butterworthArray.clear();

        // The truncated product is the number of samples to skip; sampleTime 250 and secondNo 2
        // give 500.
        int startIndex=(int)(secondNo*sampleTime);

        ArrayList<Double> filterArray=filterResultArray(startIndex,highPassArray);

        double tempx2=highPassArray.size();
        return filterArray;

    }


    /**
     * Applies butterworth my_order times in series, each pass taking the previous output. my_order
     * 0 returns the empty list.
     */
    private ArrayList<Double> iterativeButterworth(ArrayList<Double> contextArray,double lowPassCutOff,int my_order,double samplingRate){

        ArrayList<Double> butterworthTempArray=new ArrayList<Double>();

        for (int i=0;i<my_order;i++){

            // If the previous pass gave null or an empty list, this pass restarts from the
            // original input instead of chaining.
            butterworthTempArray= (butterworthTempArray==null||butterworthTempArray.size() ==0)?butterworth(contextArray,samplingRate,lowPassCutOff):butterworth(butterworthTempArray,samplingRate,lowPassCutOff);

        }

        return  butterworthTempArray;

    }

    // high-pass filter ----------------------------------

    private ArrayList<Double> iterativeHighPassFilter(ArrayList<Double> contextArray,double sampleTime,double highPassCutOff,int my_order){

        ArrayList<Double> highPassTempArray=new ArrayList<Double>();

        for (int i=0;i<my_order;i++){

            highPassTempArray=(highPassTempArray==null||highPassTempArray.size() ==0)?highPassFilter(contextArray,sampleTime,highPassCutOff):(highPassFilter(highPassTempArray,sampleTime,highPassCutOff));

        }

        return  highPassTempArray;


    }

    // filter ArrayList
    private ArrayList<Double> filterResultArray(int startIndex, ArrayList<Double>inputArray){

        ArrayList<Double> filterArray=new ArrayList<Double>();

        // A start beyond the list falls back to 0 and keeps every sample. A start equal to the
        // size yields an empty list.
        if(startIndex>inputArray.size())startIndex=0;

        // Only indices below the size pass the check, so this copies from startIndex to the end;
        // 1000 samples with start 500 give 500.
        for (int i=startIndex;i<inputArray.size()+startIndex;i++){

            if(i<inputArray.size()) {

                filterArray.add(inputArray.get(i));
            }
        }

        return filterArray;

    }

    /**
     * First-order recursive high-pass. Null or empty input is returned as the same object rather
     * than a new list.
     */
    public ArrayList<Double>  highPassFilter(ArrayList<Double> inputList,double sampleTime, double highPassCutoff){

        ArrayList<Double> highPassForwardArray=new ArrayList<Double>();

        if(inputList ==null){
            return inputList;
        }
        if(inputList.size()<1){
            return inputList;
        }
        // precompute alpha
        float RC=(float)(1/(highPassCutoff*2*3.14));
        float dt=(float)(1/sampleTime);
        // RC uses 3.14 for pi. With cutoff 0.5 and sampleTime 250, RC ≈ 0.3185, dt = 0.004 and
        // alpha ≈ 0.9876, and alpha approaches 1 as the cutoff falls.
        float alpha=RC/(dt+RC);

        // high-pass filter
        // Result(i)=α{Result(i-1)+Input(i)-Input(i-1)}
        highPassForwardArray.add(inputList.get(0));

        for(int i=1;i<inputList.size();i++){

            double temp=alpha*( highPassForwardArray.get(i-1)+ inputList.get(i)- inputList.get(i-1));
            highPassForwardArray.add(temp);
        }

        return  highPassForwardArray;
    }

    public ArrayList lowPassFilter(ArrayList inputList,double sampleTime,double lowPassCutoff){

        // input  inputList: input List
        //        sampleTime: sampling time
        //        lowPassCutoff: cutoff - frequency

        ArrayList lowPassForwardArray=new ArrayList();

        if(inputList.size()<1){
            return inputList;
        }
        // precompute alpha, sample time, low-pass
        // alpha=dt/(dt+RC), RC=1/2wf
        float RC=(float)(1/(lowPassCutoff*2*3.14));
        float dt=(float)(1/sampleTime);
        // This alpha is dt/(dt+RC), so for the same cutoff and sampleTime it equals 1 minus the
        // high-pass alpha.
        float alpha=dt/(dt+RC);

        // low-pass filter
        // Result(i)= Result(i-1)+α(Input(i)-Result(i-1))
        lowPassForwardArray.add(Float.parseFloat(String.valueOf(inputList.get(0))));

        // The arithmetic runs in float by reparsing each element's text, so any element whose
        // string parses as a float is accepted. The first stored element is a Float and later ones
        // are Double.
        for(int i=1;i<inputList.size();i++){

            float temp=Float.parseFloat(String.valueOf(lowPassForwardArray.get(i-1)))+(alpha*(Float.parseFloat(String.valueOf(inputList.get(i)))- (Float.parseFloat(String.valueOf(lowPassForwardArray.get(i-1))))));
            lowPassForwardArray.add((double)temp);
        }
        return  lowPassForwardArray;
    }

    /**
     * Second-order Butterworth low-pass run forward and then backward over the series, which
     * cancels its phase shift. It returns null for null, empty or zero-frequency input. Otherwise
     * the list holds size-1 values, so 5 samples give 4.
     */
    public ArrayList butterworth(ArrayList dataList, double samplingRate, double frequency)
    {
        // input dataList: input ArrayList
        //        samplingRate: sampling rate
        //        frequency: cutoff hz

        ArrayList<Double> butterworthResult=new ArrayList<Double>();

        if (dataList ==null) return null;
        if (dataList.size()<1) return null;
        if (frequency ==0) return null;


        double ff = 1 / samplingRate;
        // x is the last index. The series is padded with n = 2 samples on each side because the
        // recursion reads two previous values.
        long x = dataList.size() - 1;
        long n = 2;
        long n2 = 2 * n;
        long i=0;

        double[] rawValue=new double[(int)(x+2*n)];
        double a=0;
        double[] rawValue2 =new double[(int)(1+x)];

        for (i = 0; i <dataList.size(); i++)
        {
            rawValue2[(int)i] = (double)dataList.get((int)i);
        }
        for (i = 0; i < x;i++){
            // 原始訊號攤開到新陣列, 以便擴增邊界並只需再生新訊號一次
            rawValue[(int)(i + n)] = rawValue2[(int)i];
        }

        /*新增邊界*/
        for (i = 0; i < n; i++) {
            rawValue[(int)i] = rawValue2[0];
        }


        for (i = 0; i < n; i++) {
            rawValue[(int)(n + x + i)] =rawValue2[(int)x];
        }


        // ff is the sample period, so the tan argument is frequency·π·samplingRate.
        a = Math.tan(frequency * 3.14159265358979 / ff);

        // 1. Low Pass Filter coefficients
        double a2 = a * a;
        double r = 1.414213562;
        double log2 = a * r + 1.0 + a2;

        // The coefficients give unity gain at DC. With a = 1: a0 ≈ 0.2929, a1 ≈ 0.5858, b1 = 0, b2
        // ≈ -0.1716, and (a0+a1+a0)/(1-b1-b2) = 1.1716/1.1716 = 1.
        double a0 = a2 / log2;
        double a1 = 2.0 * a0;
        double b1 = (-2.0 * a0) + (a1 / a2);
        double b2 = 1.0 - a1 - (a1 / a2);
        double[] filter_new=new double[(int)(x + n2)];
        // The first two outputs are seeded with the padded first sample, so the recursion can
        // start at index 2.
        filter_new[0]=filter_new[1]=rawValue[0];

        //2. Smoothing Filter
        for (i = 2; i < x+n; i++) {
            filter_new[(int)i] = (a0 * rawValue[(int)i] + a1 * rawValue[(int)i - 1] + a0 * rawValue[(int)i - 2] + b1 * filter_new[(int)i - 1]) + (b2 * filter_new[(int)i - 2]);
        }
        //3.反轉序列重複Step1,2(忽略3個邊界點)
        filter_new[(int)(x+n+1)]=filter_new[(int)(x+n)]=filter_new[(int)(x+1)];
        // The backward buffer's last two slots are seeded from the forward output at x+1 before
        // indices x-1 down to 0 are filled.
        double[] filterValue2 =new double[(int)(x + n)];
        filterValue2[(int)x]=filter_new[(int)(x+n)];
        filterValue2[(int)x+1]=filter_new[(int)(x+n+1)];
        // m runs from -x+1 to 0, so -m walks indices x-1 down to 0. Each step reads three forward
        // outputs two to four places ahead and the two backward outputs already computed after it.
        for (long m=-x+1 ; m<=0 ; m++){
            filterValue2[(int)(-m)]=(a0 *filter_new[(int)(2-m)]+a1 *filter_new[(int)(3-m)]+a0*filter_new[(int)(4-m)] + b1*filterValue2[(int)(1-m)]) + (b2 * filterValue2[(int)(2-m)]);
        }




        //4.將擴充後序列還原成一開始長度
        for (i = 0; i < x; i++) {
            butterworthResult.add(filterValue2[(int)i]);

        }

        return butterworthResult;
    }

}
