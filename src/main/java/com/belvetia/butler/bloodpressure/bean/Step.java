/*
 * Daily step record with count, time, goal, completion flag, distance and calorie, all kept as
 * strings. It is Parcelable: the Parcel constructor reads the nine fields in exactly the order
 * writeToParcel writes them. It is Comparable by its time string. toString formats each field into
 * a fixed-width column and renders time as a local date.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Step bean, used to keep data
 */
public class Step implements Comparable<Step>, Parcelable {

    public String id;

    public String count;

    public String time;

    public String beizhu;

    public String user_id;

    public String destination_step;

    public String flag;// 根据目标步数，是否完成，flag=1完成，flag=0未完成

    public String distance;

    public String calorie;

    public Step() {

    }

    /**
     * Assigns each argument to the field of the same name, with no parsing or checks.
     */
    public Step(String id, String count, String time, String beizhu, String user_id,
            String destination_step, String flag, String distance, String calorie) {
        this.id = id;
        this.count = count;
        this.time = time;
        this.beizhu = beizhu;
        this.user_id = user_id;
        this.destination_step = destination_step;
        this.flag = flag;
        this.distance = distance;
        this.calorie = calorie;
    }


    /**
     * Reads nine strings in writeToParcel's order; a new field must be inserted at the same
     * position in both methods.
     */
    public Step(Parcel in) {
        id = in.readString();
        count = in.readString();
        time = in.readString();
        beizhu = in.readString();
        user_id = in.readString();
        destination_step = in.readString();
        flag = in.readString();
        distance = in.readString();
        calorie = in.readString();
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    @Override
    public String toString() {
        // %6s pads on the left to width 6 without truncating, so count "123" becomes "   123" and
        // longer values keep their full length.
        String _count = String.format(Locale.getDefault(), "count=%6s", count);
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // time holds epoch seconds: "1500000000" times 1000 gives milliseconds for Date. A null or
        // non-numeric time makes toString throw NumberFormatException, and the pattern uses the
        // default locale and time zone.
        String _time = sp.format(new Date(Long.parseLong(time) * 1000));
        String _id = String.format(Locale.getDefault(),  "id=%8s", id);
        String _beizhu = String.format(Locale.getDefault(), "beizhu=%6s", beizhu);
        String _userid = String.format(Locale.getDefault(), "user_id=%6s", user_id);
        String _destinationStep = String.format(Locale.getDefault(), "destination_step=%6s", destination_step);
        String _flag = String.format(Locale.getDefault(), "flag=%2s", flag);
        String _distance = String.format(Locale.getDefault(), "distance=%2s", distance);
        String _calorie = String.format(Locale.getDefault(), "calorie=%2s", calorie);
        return "Step [" + _count + ", " + _time + ", " + _id + ", " + _beizhu + ", "
                + _userid + ", " + _destinationStep + "," + _flag + "," + _distance + "," + _calorie + "]";
    }

    /**
     * Compares time as strings, so order follows numeric order only when lengths match; for
     * example "99" sorts after "100". A null time throws NullPointerException.
     */
    @Override public int compareTo(Step another) {
        return this.time.compareTo(another.time);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(count);
        dest.writeString(time);
        dest.writeString(beizhu);
        dest.writeString(user_id);
        dest.writeString(destination_step);
        dest.writeString(flag);
        dest.writeString(distance);
        dest.writeString(calorie);
    }

}
