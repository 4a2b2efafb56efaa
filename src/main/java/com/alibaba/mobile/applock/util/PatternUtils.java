/*
 * Turns a string of digits into cells of a three-column pattern grid, one cell per character, in
 * string order.
 */
package com.alibaba.mobile.applock.util;

import com.alibaba.mobile.applock.app.view.PatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制锁
 */

public class PatternUtils {

    public static List<PatternView.Cell> parsePattern(String patternString) {
        List<PatternView.Cell> pattern = new ArrayList<PatternView.Cell>();
        for (int i=0;i<patternString.length();i++){
            // Digits count row by row: '5' gives row 1, column 2; a non-digit character throws
            // NumberFormatException.
            int intID = Integer.parseInt(patternString.substring(i, i + 1));
            int row = intID/3;
            int column = intID%3;
            pattern.add(PatternView.Cell.of(row, column));
        }
        return pattern;
    }
}
