/*
 * Justifies a TextView's text in place for right-aligned display. Each paragraph wider than the
 * given pixel width is broken greedily into lines by wrapLine. Every line but the last then has
 * its trailing space dropped and spaces inserted between words until it measures the full width.
 * All measuring uses the view's own Paint, held in a static field, so the result matches how the
 * view draws it.
 */
package tech.belnetro.abrino.backup.support;

import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class TextWrapper {

    /**
     * Replaced on every wrapTextView call; the helpers take the Paint as a parameter instead of
     * reading this field.
     */
    static Paint paint;

    public static void wrapTextView(TextView tv, double width) {
        String text = tv.getText().toString();
        paint = tv.getPaint();

        String[] lines = text.split("\n");
        String[] fixedLines;
        for (int i = 0; i < lines.length; i++) {
            Log.e(lines[i], "" + i);
            // Paragraphs that already fit are left as they are.
            if (paint.measureText(lines[i]) <= width)
                continue;

            lines[i] = wrapLine(lines[i], width, paint);
            fixedLines = lines[i].split("\n");
            // justify every wrapped line except the last one
            for (int j = 0; j < fixedLines.length - 1; j++) {
                fixedLines[j] = removeLastOccurrence(fixedLines[j], " ");
                fixedLines[j] = fillToWidth(fixedLines[j], width, paint);
            }
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < fixedLines.length; j++) {
                sb.append(fixedLines[j] + (j + 1 < fixedLines.length ? "\n" : ""));
            }
            lines[i] = sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        // Every paragraph, the last included, gets a newline after it, so the text set on the view
        // ends with one.
        for (String s : lines) sb.append(s + "\n");
        tv.setGravity(Gravity.RIGHT);
        tv.setText(sb);
    }

    private static String wrapLine(String line, double width, Paint paint) {
        // Each word is put on the current line when it fits, otherwise a newline is added first.
        String[] words = line.split("\\s");

        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (int i = 0; i < words.length; i++) {
            float textLen = paint.measureText(words[i]);
            // On the first word the builder holds only "\n", which splits into an empty array; the
            // index -1 then throws, and the catch lets the first word be appended without a check.
            String[] currLine = sb.toString().split("\n");
            try {
                if (textLen + paint.measureText(currLine[currLine.length - 1]) > width)
                    sb.append("\n");
            } catch (Exception e) {
            }
            sb.append(words[i] + " ");
        }


        // Drops the leading newline that primed the builder, leaving each word followed by one
        // space.
        return sb.toString().replaceFirst("\n", "");
    }


    /**
     * Example: "ab cd " loses its trailing space and becomes "ab cd". With no match the string is
     * returned unchanged.
     */
    private static String removeLastOccurrence(String str, String toFind) {
        if (str.contains(toFind)) {
            int i = str.lastIndexOf(toFind);
            int iPlusOffset = i + toFind.length();
            if (i == 0)
                str = str.substring(1);
            else if (i == str.length() - 1)
                str = str.substring(0, i);
            else
                str = str.substring(0, i) + str.substring(iPlusOffset);

        }
        return str;
    }


    // Inserts a random placeholder after spaces to measure the widened line, then turns the placeholders into spaces.
    private static String padWithSpaces(String line, double width, Paint paint) {
        // A random float whose text does not occur in the line serves as a temporary marker.
        float placeholderNumber = (float) (Math.random() * 2.12f);
        while (line.contains(Float.toString(placeholderNumber))) {
            placeholderNumber = (float) (Math.random() * 2.12f);
        }
        String placeholder = Float.toString(placeholderNumber);
        int k = 0;
        // At most 100 markers are inserted per call.
        while (paint.measureText(line) < width) {
            if (k++ >= 100)
                break;

            try {
                line = line.replaceFirst(" ([^" + placeholder + "])", " " + placeholder + "$1");
            } catch (Exception e) {
            }
            // After each insertion the target grows by the marker's width less one space. Each
            // marker later becomes a single space, so comparing the marked line to this target
            // stands for comparing the final line to the original width.
            width = paint.measureText(placeholder) + width - paint.measureText(" ");
        }
        return line.replaceAll(placeholder, " ");
    }


    private static String fillToWidth(String line, double width, Paint paint) {
        // Padding repeats until the line is wide enough, or a pass returns the line unchanged.
        while (paint.measureText(line) < width) {
            String padded = padWithSpaces(line, width, paint);
            // no space could be widened any further
            if (padded.equals(line))
                break;
            line = padded;
        }
        return line;
    }

}
