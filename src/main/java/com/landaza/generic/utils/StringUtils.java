/*
 * Helpers for coloring a search match inside displayed text, stripping accents from strings and
 * testing for blank strings.
 */
package com.landaza.generic.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.text.Normalizer;

/**
 * String utils
 */
public class StringUtils
{

    // Get spannable string with specific color for a fragment of search
    public static SpannableString getSpannableStringNew(Context context, String txtOriginal, String txtPropre, String txtCherche, @ColorRes int colorFound, @ColorRes int colorNotFound)
    {
        SpannableString content;

        // An empty query or one not found in txtPropre colors the whole original text with
        // colorNotFound.
        if (txtCherche.equals("") || !txtPropre.contains(txtCherche))
        {
            content = new SpannableString(txtOriginal);
            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorNotFound)), 0, txtOriginal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return content;
        }

        content = new SpannableString(txtOriginal);
        // The index comes from txtPropre but the span is applied to txtOriginal, so both must line
        // up character for character. For example, original "Café", txtPropre "cafe" and search
        // "fe" color positions 2 to 4, "fé". Only the first occurrence is colored.
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorFound)), txtPropre.indexOf(txtCherche), txtPropre.indexOf(txtCherche)+txtCherche.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    public static String removeDiacriticalMarks(String string)
    {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // drops the marks, so "é" becomes "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static boolean isEmpty(String string)
    {
        // Null and whitespace-only strings both count as empty.
        return (string == null || string.trim().isEmpty());
    }

}
