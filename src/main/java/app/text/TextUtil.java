/*
 * Static helpers that concatenate strings through StringBuilder or the + operator, plus two small
 * bridges: one builds a RemoteException after passing the message and cause to d_2.j1, the other
 * reads a strong binder from a Parcel and recycles it. Each method is independent and none keeps
 * state.
 */
package app.text;

import android.os.Parcel;
import android.os.RemoteException;

import d.c.b.a.b.k.d_2;

import org.xmlpull.v1.XmlPullParser;

public class TextUtil
{
    /**
     * String.valueOf turns a null text into "null", so lengthPlus(null, 3) returns 7 rather than
     * throwing, while lengthPlus("ab", 3) returns 5.
     */
    public static int lengthPlus(String text, int extra)
    {
        return (extra + String.valueOf(text).length());
    }

    public static RemoteException toRemoteException(String message, Throwable cause)
    {
        // The message and cause go only to d_2.j1. The returned RemoteException is built with no
        // message or cause, and the caller must throw it.
        d_2.j1(message, cause);
        return (new RemoteException());
    }

    public static StringBuilder concatFour(int capacity, String s1, String s2, String s3, String s4)
    {
        // The capacity only sets the starting size, and appending more simply grows the builder.
        // Returning the builder rather than a String lets callers keep appending.
        StringBuilder sbld = new StringBuilder(capacity);
        sbld.append(s1);
        sbld.append(s2);
        sbld.append(s3);
        sbld.append(s4);
        return sbld;
    }


    public static StringBuilder newBuilder(String text)
    {
        StringBuilder sbld = new StringBuilder();
        sbld.append(text);
        return sbld;
    }

    /**
     * 从Parcel读取Binder接口并回收Parcel
     */
    public static d.c.b.a.c.a readBinderInterface(Parcel parcel)
    {
        d.c.b.a.c.a wrapper = d.c.b.a.c.a.a_2.p0(parcel.readStrongBinder());
        // The binder is read before recycle because the Parcel must not be touched afterwards.
        // Callers must not reuse the Parcel they passed in.
        parcel.recycle();
        return wrapper;
    }

    public static String concatIntAndString(int capacity, String text, int value)
    {
        StringBuilder sbld = new StringBuilder(capacity);
        sbld.append(text);
        sbld.append(value);
        return sbld.toString();
    }


    public static String concatMixedFive(int capacity, String s1, int n1, String s2, int n2)
    {
        StringBuilder sbld = new StringBuilder(capacity);
        sbld.append(s1);
        sbld.append(n1);
        sbld.append(s2);
        sbld.append(n2);
        return sbld.toString();
    }

    public static String concatStringsWithCapacity(int capacity, String s1, String s2)
    {
        StringBuilder sbld = new StringBuilder(capacity);
        sbld.append(s1);
        sbld.append(s2);
        return sbld.toString();
    }

    public static String concatThreeWithCapacity(int capacity, String s1, String s2, String s3)
    {
        StringBuilder sbld = new StringBuilder(capacity);
        sbld.append(s1);
        sbld.append(s2);
        sbld.append(s3);
        return sbld.toString();
    }

    public static String joinTwo(String s1, String s2)
    {
        return (s1 + s2);
    }

    public static String joinThree(String s1, String s2, String s3)
    {
        return (s1 + s2 + s3);
    }

    public static String describeParser(XmlPullParser parser, StringBuilder builder, String suffix)
    {
        // Appends into the caller's builder, so that builder is changed in place and the result
        // includes whatever it already held.
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

}
