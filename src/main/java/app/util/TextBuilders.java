/*
 * Static helpers that do single-step string building, preference key access, JSON field
 * serialization and small view or PDF setup for other classes. Most take a builder, editor or
 * parser owned by the caller, change it and either return nothing or return the builder's full
 * current text, so the caller keeps using that same object afterwards. Preference keys are formed
 * by plain concatenation of a prefix, an index and sometimes a suffix, so a value is only read
 * back when the get helper is given the same parts as the put helper. The serializer helpers write
 * a field name, some after first writing the previous field's value, and return the serializer
 * that handles the value that follows.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import com.apps.ips.teacheraidepro3.PDFTextReports;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.dropbox.core.DbxWrappedException;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.v2.teamlog.EventDetails;
import com.dropbox.core.v2.teamlog.EventType;
import com.google.android.play.core.internal.ag;
import com.google.android.play.core.tasks.i;
import com.google.api.services.classroom.model.Student;
import com.itextpdf.text.pdf.ByteBuffer;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.revenuecat.purchases.common.LogIntent;
import com.revenuecat.purchases.common.LogWrapperKt;
import com.sun.mail.util.PropUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * Holds no state and every member is static, so calls share nothing except the builders, editors,
 * maps and dictionaries passed in.
 */
public class TextBuilders {

    /**
     * Returns the builder's whole contents, not just the label, so any text already in sb comes
     * first.
     */
    public static String appendExceptionLabel(androidx.recyclerview.widget.RecyclerView r, StringBuilder sb) {
        // RecyclerView.exceptionLabel() is package-private; this is the same text, read through the
        // public getters.
        sb.append(" " + r + ", adapter:" + r.getAdapter() + ", layout:" + r.getLayoutManager() + ", context:" + r.getContext());
        return sb.toString();
    }

    /**
     * The key is the prefix followed by the decimal index, so prefix "item" with i 3 removes
     * "item3"; nothing changes until the caller commits or applies the editor.
     */
    public static void removeIndexedPref(String prefix, int i, android.content.SharedPreferences.Editor editor) {
        editor.remove(prefix + i);
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and StringBuilder then
     * appends the text "null" before the tail.
     */
    public static String appendExternalFilesPath(com.apps.ips.teacheraidepro3.PDFTextReports r, String d, StringBuilder sb, String tail) {
        sb.append(r.getExternalFilesDir(d));
        sb.append(tail);
        return sb.toString();
    }

    /**
     * The commit is synchronous so that loadClassData reads the values just written; the returned
     * task is bound to outer and is not executed here, so the caller has to start it.
     */
    public static TeacherAidePro.LoadDataTask commitAndCreateLoadTask(android.content.SharedPreferences.Editor editor,
            TeacherAidePro r, TeacherAidePro outer, Object request) {
        editor.commit();
        r.loadClassData();
        return outer.new LoadDataTask();
    }

    /**
     * Resource id i is resolved through r.getString; an id that does not exist throws
     * Resources.NotFoundException.
     */
    public static String appendReportString(com.apps.ips.teacheraidepro3.ProgressReport r, int i, StringBuilder sb, String tail) {
        sb.append(r.getString(i));
        sb.append(tail);
        return sb.toString();
    }

    /**
     * Pairs with getIndexedString, which builds the same prefix + i key, so a value stored with
     * "name" and 2 is read back from "name2".
     */
    public static void putIndexedString(String prefix, int i, android.content.SharedPreferences.Editor editor, String v) {
        editor.putString(prefix + i, v);
    }

    public static String appendBackupFilesPath(com.apps.ips.teacheraidepro3.SettingsBackupRestore r, String d, StringBuilder sb, String tail) {
        sb.append(r.getExternalFilesDir(d));
        sb.append(tail);
        return sb.toString();
    }

    public static void putIndexedBoolean(String prefix, int i, android.content.SharedPreferences.Editor editor, boolean v) {
        editor.putBoolean(prefix + i, v);
    }

    public static String appendStatsFilesPath(com.apps.ips.teacheraidepro3.SettingsFolderStats r, String d, StringBuilder sb, String tail) {
        sb.append(r.getExternalFilesDir(d));
        sb.append(tail);
        return sb.toString();
    }

    /**
     * The key is p, then the index, then m; for example "c", 4 and "x" give "c4x", the same key
     * getCompositeString builds.
     */
    public static void putCompositeString(String p, int i, String m, android.content.SharedPreferences.Editor editor, String v) {
        editor.putString(p + i + m, v);
    }

    public static String appendProFilesPath(TeacherAidePro r, String d, StringBuilder sb, String tail) {
        sb.append(r.getExternalFilesDir(d));
        sb.append(tail);
        return sb.toString();
    }

    /**
     * Unlike the other put helpers, the key is used exactly as given and only the stored value is
     * concatenated.
     */
    public static void putConcatString(String p, String m, android.content.SharedPreferences.Editor editor, String key) {
        editor.putString(key, p + m);
    }

    public static String appendErrorValue(DbxWrappedException exception, StringBuilder sb) {
        sb.append(exception.getErrorValue());
        return sb.toString();
    }

    /**
     * t is a regular expression and r a replacement pattern, so '.', '$' and similar characters
     * carry regex meaning; this behaves like appendRegexReplaced but returns nothing.
     */
    public static void appendReplacedAll(String s, String t, String r, StringBuilder sb, String tail) {
        sb.append(s.replaceAll(t, r));
        sb.append(tail);
    }

    /**
     * Uses the constant's declared name rather than toString, so the text always matches the enum
     * constant itself.
     */
    public static String appendTagName(EventDetails.Tag enm, StringBuilder sb) {
        sb.append(enm.name());
        return sb.toString();
    }

    public static String appendEventTypeName(EventType.Tag enm, StringBuilder sb) {
        sb.append(enm.name());
        return sb.toString();
    }

    /**
     * builder holds the key prefix and keeps the appended index after the call, so reusing it for
     * index 2 after index 1 produces the key prefix12.
     */
    public static void putBuiltString(StringBuilder builder, int i, android.content.SharedPreferences.Editor editor, String v) {
        builder.append(i);
        editor.putString(builder.toString(), v);
    }

    /**
     * Walks profile, then name; if either is null this throws NullPointerException.
     */
    public static String getStudentFamilyName(Student student) {
        return student.getProfile().getName().getFamilyName();
    }

    public static void setTextWithIndex(StringBuilder builder, int i, String tail, TextView tv) {
        builder.append(i);
        builder.append(tail);
        tv.setText(builder.toString());
    }

    /**
     * The returned sum is independent of the text work; base 5 and add 3 give 8, while outer
     * receives builder's entire contents, including anything it held before head and tail.
     */
    public static int addSumAppend(StringBuilder builder, String head, String tail, StringBuilder outer, int base, int add) {
        builder.append(head);
        builder.append(tail);
        outer.append(builder.toString());
        return base + add;
    }

    public static void putAppendedString(StringBuilder builder, String tail, android.content.SharedPreferences.Editor editor, String v) {
        builder.append(tail);
        editor.putString(builder.toString(), v);
    }

    public static String getStudentGivenName(Student student) {
        return student.getProfile().getName().getGivenName();
    }

    public static void setTextAppended(StringBuilder builder, String tail, TextView tv) {
        builder.append(tail);
        tv.setText(builder.toString());
    }

    /**
     * Concatenating a char inserts the character itself, not its numeric code, so "a" and 'b' give
     * "ab".
     */
    public static String appendChar(String s, char c) {
        return s + c;
    }

    /**
     * Order matters inside a JSON object: the previous field's value goes out through source
     * before the next field's name, and the caller writes the value after that name with the
     * returned boolean serializer.
     */
    public static StoneSerializer serializeBooleanField(StoneSerializer source, String value,
            JsonGenerator generator, String fieldName) throws IOException {
        source.serialize(value, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * Negative indexes keep their sign, so "k" and -1 give "k-1".
     */
    public static String concatIndex(String s, int i) {
        return s + i;
    }

    public static void appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
    }

    /**
     * Returns def when no entry exists; SharedPreferences throws ClassCastException if the stored
     * value under that key is not a string.
     */
    public static String getIndexedString(String prefix, int i, android.content.SharedPreferences prefs, String def) {
        return prefs.getString(prefix + i, def);
    }

    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static String concatIndexedSuffix(String p, int i, String tail) {
        return p + i + tail;
    }

    /**
     * builder is not cleared, so outer gets all of builder's text on each call, not only a and b.
     */
    public static void appendTwoToBuilder(StringBuilder builder, String a, String b, StringBuilder outer) {
        builder.append(a);
        builder.append(b);
        outer.append(builder.toString());
    }

    public static String getCompositeString(String p, int i, String m, android.content.SharedPreferences prefs, String def) {
        return prefs.getString(p + i + m, def);
    }

    /**
     * Wraps the floats in a new PDF array and stores it under name, replacing any earlier entry
     * for that key.
     */
    public static void putFloatArray(float[] array, PdfDictionary dictionary, PdfName name) {
        dictionary.put(name, new PdfArray(array));
    }

    /**
     * The fragment is inserted through its toString form, and a null fragment becomes the text
     * "null".
     */
    public static String concatFragment(String s, Fragment fragment, String tail) {
        return s + fragment + tail;
    }

    public static void logFormatted(Object[] args, int length, String fmt, String tag, LogIntent value) {
        String message = String.format(fmt, Arrays.copyOf(args, length));
        LogWrapperKt.log(value, message);
    }

    public static String concat(String s, String tail) {
        return s + tail;
    }

    // Reads the parser's current field name, advances the parser, then compares the name.
    public static boolean matchesStoneField(JsonParser parser, String fieldName) throws IOException {
        String currentName = parser.getCurrentName();
        // Advancing leaves the parser on the field's value, ready for a deserializer, whether or
        // not the name matched.
        parser.nextToken();
        return fieldName.equals(currentName);
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static boolean fileExists(String path) {
        // Relative paths resolve against the process working directory, and the result is also
        // true when the path names a directory.
        return new File(path).exists();
    }

    public static String concat4(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static boolean getBooleanPropertyKey(String p, String m, String s, Properties props, boolean def) {
        // The property key is p + m + s with no separator between the parts.
        return PropUtil.getBooleanProperty(props, p + m + s, def);
    }

    public static LinearLayout createOrientedLayout(com.apps.ips.teacheraidepro3.ProgressReport r, int orientation) {
        // r serves as the Context that owns the new layout.
        LinearLayout layout = new LinearLayout(r);
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * As with putBuiltString, the index stays appended to builder after the lookup.
     */
    public static boolean getIndexedBoolean(StringBuilder builder, int i, android.content.SharedPreferences prefs, boolean def) {
        builder.append(i);
        return prefs.getBoolean(builder.toString(), def);
    }

    /**
     * Replaces literally, unlike appendRegexReplaced: with s "a.b", t "." and r "-" this gives
     * "a-b", while the regex version gives "---".
     */
    public static String appendReplaced(String s, String t, String r, StringBuilder sb, String tail) {
        sb.append(s.replace(t, r));
        sb.append(tail);
        return sb.toString();
    }

    public static String[] getSplitString(String prefix, int i, android.content.SharedPreferences prefs, String def, String delim) {
        // split treats delim as a regex and drops trailing empty strings, so "1,2,," split on ","
        // gives two elements; a null def with no stored value throws NullPointerException at
        // split.
        return prefs.getString(prefix + i, def).split(delim);
    }

    public static String appendRegexReplaced(String s, String t, String r, StringBuilder sb, String tail) {
        sb.append(s.replaceAll(t, r));
        sb.append(tail);
        return sb.toString();
    }

    public static String appendTrimmed(String s, StringBuilder sb, String tail) {
        sb.append(s.trim());
        sb.append(tail);
        return sb.toString();
    }

    public static String getIndexedStringFromBuilder(StringBuilder builder, int i, android.content.SharedPreferences prefs, String def) {
        builder.append(i);
        return prefs.getString(builder.toString(), def);
    }

    public static float scaleOffset(float value, float origin, float scale, float base) {
        // Shifts value from a frame anchored at origin into one anchored at base; value 12, origin
        // 10, scale 2 and base 5 give (12 - 10) * 2 + 5 = 9.
        return (value - origin) * scale + base;
    }

    public static String appendIndexSuffix(StringBuilder builder, int i, String tail) {
        builder.append(i);
        builder.append(tail);
        return builder.toString();
    }

    public static int scaleAddInt(int value, int scale, int take, int base) {
        // Plain int arithmetic that wraps on overflow; 3, 4, 2 and 1 give 3 * 4 + 2 + 1 = 15.
        return value * scale + take + base;
    }

    public static String appendPair(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static StoneSerializer serializeStringField(StoneSerializer source, String value,
            JsonGenerator generator, String fieldName) throws IOException {
        // As in serializeBooleanField, the previous value is written before the next name, and the
        // returned string serializer writes the value after that name.
        source.serialize(value, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.string();
    }

    public static String appendThreeString(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static String[] getSplitIndexed(StringBuilder builder, int i, android.content.SharedPreferences prefs, String def, String delim) {
        builder.append(i);
        return prefs.getString(builder.toString(), def).split(delim);
    }

    /**
     * capacity only presizes the buffer and the builder still grows past it; a negative capacity
     * throws NegativeArraySizeException.
     */
    public static StringBuilder newBuilderFour(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static String[] getSplitKeyed(StringBuilder builder, String key, android.content.SharedPreferences prefs, String def, String delim) {
        builder.append(key);
        return prefs.getString(builder.toString(), def).split(delim);
    }

    /**
     * Flushes sb's whole text into accumulate and returns an empty builder for the next piece; sb
     * itself keeps its text, so the caller should continue with the returned builder.
     */
    public static StringBuilder appendStudentAndReset(com.apps.ips.teacheraidepro3.AtRiskStudents r, int i, StringBuilder sb, String tail,
            StringBuilder accumulate) {
        sb.append(r.getString(i));
        sb.append(tail);
        accumulate.append(sb.toString());
        return new StringBuilder();
    }

    public static StoneSerializer serializeListField(StoneSerializer source, java.util.List value,
            JsonGenerator generator, String fieldName) throws IOException {
        source.serialize(value, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * Each setter returns the same builder, so the result is the builder that was passed in.
     */
    public static AlertDialog.Builder configureDialog(AlertDialog.Builder builder, String title, String message, boolean cancelable) {
        return builder.setTitle(title).setMessage(message).setCancelable(cancelable);
    }

    public static StoneSerializer serializeNullableListField(StoneSerializer source, java.util.List value,
            JsonGenerator generator, String fieldName) throws IOException {
        source.serialize(value, generator);
        generator.writeFieldName(fieldName);
        // The returned serializer handles a list whose elements may be JSON null and are otherwise
        // unsigned 64-bit integers.
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()));
    }

    public static StringBuilder newBuilderWith(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Writes only the field name, and the nullable wrapper lets the caller then write either a
     * boolean or JSON null as the value.
     */
    public static StoneSerializer serializeNullableBoolean(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.boolean_());
    }

    public static StringBuilder newBuilderWithInt(String text, int i) {
        return new StringBuilder().append(text).append(i);
    }

    public static StoneSerializer serializeNullableString(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.string());
    }

    public static StringBuilder newBuilderWithIntSuffix(String text, int i, String tail) {
        return new StringBuilder().append(text).append(i).append(tail);
    }

    /**
     * Same pattern as serializeNullableBoolean, but for a nullable timestamp value.
     */
    public static StoneSerializer serializeNullableTimestamp(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.timestamp());
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StoneSerializer serializeBooleanValue(boolean value, StoneSerializer source,
            JsonGenerator generator, String fieldName) throws IOException {
        source.serialize(Boolean.valueOf(value), generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    // Logs through the Play Core logger, then returns a fresh task instance.
    public static i createTaskStub(ag am, String id, Object[] params) {
        am.d(id, params);
        return new i();
    }

    public static StringBuilder newBuilderMixed(String a, String b, String c, int i, String tail) {
        return new StringBuilder().append(a).append(b).append(c).append(i).append(tail);
    }

    /**
     * The name's byte form goes first and s follows directly in the same buffer, which is returned
     * so further appends can chain.
     */
    public static ByteBuffer appendPdfName(PdfName name, ByteBuffer dest, String s) {
        return dest.append(name.getBytes()).append(s);
    }

    public static StringBuilder newBuilderQuad(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d);
    }

    /**
     * Yields null for JSON null and a Boolean otherwise; the caller casts the Object result.
     */
    public static Object deserializeNullableBoolean(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.boolean_()).deserialize(parser);
    }

    public static StringBuilder newBuilderQuint(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Integer division truncates, so y 2500, content height 1000 and base 1 give 2 - 1 = 1; a
     * content height of 0 throws ArithmeticException.
     */
    public static int scrollPositionFromWebView(WebView webView, int y, int base) {
        return y / webView.getContentHeight() - base;
    }

    /**
     * Only a goes into builder; b, c and d start a separate new builder, and that new builder is
     * what is returned.
     */
    public static StringBuilder appendAndNewBuilder(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        return new StringBuilder().append(b).append(c).append(d);
    }

    public static Object deserializeStringList(JsonParser parser) throws IOException {
        return StoneSerializers.list(StoneSerializers.string()).deserialize(parser);
    }

    /**
     * Like appendStudentAndReset: builder keeps its text, and the caller should switch to the
     * returned empty builder.
     */
    public static StringBuilder appendAndNewBuilderTwo(StringBuilder builder, String a, String b, StringBuilder outer) {
        builder.append(a);
        builder.append(b);
        outer.append(builder.toString());
        return new StringBuilder();
    }

    public static Object deserializeNullableString(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.string()).deserialize(parser);
    }

    /**
     * setCircular(true) clips the bitmap to a circle, and false keeps the drawable's ordinary
     * corner radius.
     */
    public static RoundedBitmapDrawable createRoundedDrawable(Resources res, Bitmap bmp, boolean rounded) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bmp);
        drawable.setCircular(rounded);
        return drawable;
    }

    public static Object deserializeNullableTimestamp(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.timestamp()).deserialize(parser);
    }

    /**
     * Same flush as appendAndNewBuilderTwo, except that the returned builder already starts with
     * next.
     */
    public static StringBuilder appendAndNewWithSuffix(StringBuilder builder, String a, String b, StringBuilder outer, String next) {
        builder.append(a);
        builder.append(b);
        outer.append(builder.toString());
        return new StringBuilder().append(next);
    }

    public static Object deserializeNullableUInt64List(JsonParser parser) throws IOException {
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(parser);
    }

    /**
     * Later puts overwrite earlier ones, so if k1 and k3 are both "a", the map ends up holding v3
     * under "a".
     */
    public static void putCharMappings(char v1, HashMap map, String k1, char v2, String k2, char v3, String k3, char v4, String k4) {
        map.put(k1, Character.valueOf(v1));
        map.put(k2, Character.valueOf(v2));
        map.put(k3, Character.valueOf(v3));
        map.put(k4, Character.valueOf(v4));
    }

    public static void setLayoutSize(int width, int height, LinearLayout layout) {
        // Replaces any existing layout params; width and height take pixel sizes or the
        // MATCH_PARENT and WRAP_CONTENT constants.
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Capacity is a sizing hint only; the text is always a followed by the decimal index.
     */
    public static String buildStringWithIndex(int capacity, String a, int i) {
        return new StringBuilder(capacity).append(a).append(i).toString();
    }

    public static void putPdfNumber(int value, PdfDictionary dictionary, PdfName name) {
        // Stores a new PDF number under name, replacing any earlier value for that key.
        dictionary.put(name, new PdfNumber(value));
    }

    public static String buildString(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    /**
     * Unlike appendStudentAndReset, sb keeps its text, so a later call with the same sb adds that
     * text to accumulate again.
     */
    public static void appendStudentString(com.apps.ips.teacheraidepro3.AtRiskStudents r, int i, StringBuilder sb, String tail, StringBuilder accumulate) {
        sb.append(r.getString(i));
        sb.append(tail);
        accumulate.append(sb.toString());
    }

    public static String buildStringThree(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static void appendReportStringNested(com.apps.ips.teacheraidepro3.PDFTextReports r, int i, StringBuilder sb, String tail, StringBuilder accumulate) {
        sb.append(r.getString(i));
        sb.append(tail);
        accumulate.append(sb.toString());
    }

    public static String buildStringFour(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    public static void appendFilesPathSuffix(PDFTextReports r, String d, StringBuilder sb, String tail) {
        sb.append(r.getExternalFilesDir(d));
        sb.append(tail);
    }

    public static String replaceEditText(EditText et, String t1, String r1, String t2, String r2) {
        // Both replacements are literal and run in order, so the second sees the output of the
        // first: text "ab" with a→b and then b→c gives "cc".
        return et.getText().toString().replace(t1, r1).replace(t2, r2);
    }

    public static void appendReportSuffix(com.apps.ips.teacheraidepro3.ProgressReport r, int i, StringBuilder sb, String tail) {
        sb.append(r.getString(i));
        sb.append(tail);
    }

    public static int lengthPlus(String s, int add) {
        // String.valueOf turns null into "null", so a null s counts as length 4; "abc" with add 2
        // gives 5.
        return String.valueOf(s).length() + add;
    }

    /**
     * Returns nothing, so the caller reads the result from sb.
     */
    public static void appendAssignmentSuffix(com.apps.ips.teacheraidepro3.ViewAssignment r, int i, StringBuilder sb, String tail) {
        sb.append(r.getString(i));
        sb.append(tail);
    }
}
