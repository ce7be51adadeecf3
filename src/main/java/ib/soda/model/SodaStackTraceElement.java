package ib.soda.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SodaStackTraceElement
        implements Parcelable, Serializable {

    /**
     * Required by Parcelable; every instance is rebuilt through the private Parcel constructor.
     */
    public static final Parcelable.Creator<SodaStackTraceElement> CREATOR = new Parcelable.Creator<SodaStackTraceElement>() {

        public final SodaStackTraceElement createFromParcel(Parcel in) {
            return new SodaStackTraceElement(in);
        }

        public final SodaStackTraceElement[] newArray(int size) {
            return new SodaStackTraceElement[size];
        }
    };

    /**
     * Constant that indicates the line number marking the fact that the method
     * is native.
     */
    private static final int NATIVE_LINE_NUMBER = -2;

    /**
     * Generated serial version ID
     */
    private static final long serialVersionUID = 6992337162326171013L;

    /**
     * The JSON key comes from the annotation, not the field name. Renaming the field leaves the
     * JSON unchanged; changing the annotation changes it.
     */
    @SerializedName("ClassName")
    protected String declaringClass;

    @SerializedName("MethodName")
    protected String methodName;

    @SerializedName("FileName")
    protected String fileName;

    @SerializedName("LineNumber")
    protected int lineNumber;

    /**
     * Constructs a new {@code StackTraceElement} instance with the specified
     * values.
     *
     * @param element the stacktrace element
     */
    public SodaStackTraceElement(StackTraceElement element) {
        // The file name may be null, and the line number may be negative or -2.
        declaringClass = element.getClassName();
        methodName = element.getMethodName();
        fileName = element.getFileName();
        lineNumber = element.getLineNumber();
    }

    /**
     * Constructs a new {@code StackTraceElement} instance with the specified
     * values.
     *
     * @param cls      the fully qualified name of the class containing the execution
     *                 point represented by this {@code StackTraceElement}.
     * @param method   the name of the method containing the execution point
     *                 represented by this {@code StackTraceElement}.
     * @param file     the name of the file containing the execution point
     *                 represented by this {@code StackTraceElement}. May be
     *                 {@code null} if the file is unknown.
     * @param line     the line number of the source line containing the execution
     *                 point represented by this {@code StackTraceElement}. A
     *                 negative value means the line number is unknown.
     */
    public SodaStackTraceElement(String cls, String method, String file, int line) {
        // This constructor requires a class and a method name, but the file may be null. The other
        // constructors can leave the names null, so the getters substitute placeholders.
        if (cls == null) {
            throw new NullPointerException("cls == null");
        }
        if (method == null) {
            throw new NullPointerException("method == null");
        }
        this.declaringClass = cls;
        this.methodName = method;
        this.fileName = file;
        this.lineNumber = line;
    }

    /**
     * Leaves both names and the file null and the line at 0.
     */
    private SodaStackTraceElement() {
        super();
    }

    /**
     * Compares this {@code StackTraceElement} with the specified object.
     * {@code StackTraceElement} are equal if they have the same line number,
     * declaring class, file name and method name.
     *
     * @param castedObj the object to compare this element with.
     * @return {@code true} if the specified object is equal to this {@code
     * StackTraceElement}; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object castedObj) {
        // An element whose method name is null is never equal to any element, itself included.
        if (castedObj instanceof SodaStackTraceElement) {
            SodaStackTraceElement castedElement = (SodaStackTraceElement) castedObj;
            if (methodName == null || castedElement.methodName == null) {
                return false;
            }
            // The class names are compared through getClassName, so a null class matches another
            // null class or the literal "<unknown class>".
            return getMethodName().equals(castedElement.getMethodName())
                    && getClassName().equals(castedElement.getClassName())
                    && (getFileName() == null ? castedElement.getFileName() == null
                    : getFileName().equals(
                    castedElement.getFileName()))
                    && getLineNumber() == castedElement.getLineNumber();
        }
        return false;
    }

    /**
     * Gets the fully qualified name of the class for which this {@code
     * StackTraceElement} represents the execution point.
     *
     * @return a string containing the fully qualified name of the class
     * containing the execution point represented by this {@code
     * StackTraceElement}.
     */
    public String getClassName() {
        // The field can be null after the Parcel or no-argument constructors.
        return declaringClass == null ? "<unknown class>" : declaringClass;
    }

    /**
     * Gets the name of the source file for which this {@code StackTraceElement}
     * represents the execution point.
     *
     * @return a string containing the source file name for this {@code
     * StackTraceElement}.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets the source line number for which this {@code StackTraceElement}
     * represents the execution point.
     *
     * @return the line number for this {@code StackTraceElement}. If this line
     * number is unknown, a negative value is returned.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Gets the name of the method for which this {@code StackTraceElement} represents
     * the execution point.
     *
     * @return a string containing the name of the method containing the
     * execution point represented by this {@code StackTraceElement}.
     */
    public String getMethodName() {
        // The field can be null after the Parcel or no-argument constructors.
        return methodName == null ? "<unknown method>" : methodName;
    }

    /**
     * Returns an integer hash code for this {@code StackTraceElement}.
     *
     * @return the integer hash code for this {@code StackTraceElement}.
     */
    @Override
    public int hashCode() {
        // The ternary covers the whole XOR. It yields 0 for a null method name, otherwise the
        // method hash XOR the class hash.
        return methodName == null ? 0 : methodName.hashCode()
                ^ declaringClass.hashCode();
    }

    /**
     * Gets a boolean value that determines if the execution point represented by
     * this {@code StackTraceElement} is within a native method.
     *
     * @return {@code true} if the execution point represented by this {@code
     * StackTraceElement} is within a native method; {@code false} otherwise.
     */
    public boolean isNativeMethod() {
        return lineNumber == NATIVE_LINE_NUMBER;
    }

    /**
     * Same layout as java.lang.StackTraceElement, e.g. "a.B.run(B.java:42)", "a.B.run(Native
     * Method)" or "a.B.run(Unknown Source)".
     */
    public String toString(Context context) {
        // 80 is only the initial capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(80);
        String clsName = getClassName();
        sb.append(clsName);
        sb.append('.');
        sb.append(getMethodName());
        if (isNativeMethod()) {
            sb.append("(Native Method)");
        } else {
            String fName = getFileName();
            if (fName == null) {
                sb.append("(Unknown Source)");
            } else {
                int lineNumber = getLineNumber();
                sb.append('(');
                sb.append(fName);
                // A negative line prints just the file, e.g. "a.B.run(B.java)".
                if (lineNumber >= 0) {
                    sb.append(':');
                    sb.append(lineNumber);
                }
                sb.append(')');
            }
        }

        return sb.toString();
    }

    /**
     * Returns a string containing a concise, human-readable description of this
     * {@code StackTraceElement}.
     *
     * @return a printable representation of this {@code StackTraceElement}.
     */
     @Override
    public String toString() {
        // Passes a null Context.
        return toString(null);
    }

    /**
     * Compact JSON on a single line.
     */
    public String toJson() {
    	return toJson(false);
    }
    
    public String toJson(boolean prettyPrinting) {
    	GsonBuilder builder = new GsonBuilder();
    	if(prettyPrinting)
    		builder.setPrettyPrinting();
        // Gson leaves null fields out, e.g. {"ClassName":"a.B","MethodName":"run","LineNumber":42}
        // when the file is null.
        return builder.create().toJson(this, SodaStackTraceElement.class);
    }    

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(declaringClass);
        dest.writeString(methodName);
        dest.writeString(fileName);
        dest.writeInt(lineNumber);
    }

    /**
     * Reads in the same order as writeToParcel. The names may come back null.
     */
    private SodaStackTraceElement(Parcel source) {
        declaringClass = source.readString();
        methodName = source.readString();
        fileName = source.readString();
        lineNumber = source.readInt();
    }
}
