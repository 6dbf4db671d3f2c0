package com.lorvevik.app.sorting;

import app.youtube.VideoFormatOption;

import java.util.Comparator;

/**
 * Orders video format options by resolution, highest first: the number the quality label starts
 * with ("1080p" gives 1080, "720p60" gives 720, a label without digits gives 0).
 */
public final class SelectorComparator implements Comparator<VideoFormatOption> {

    @Override
    public int compare(VideoFormatOption first, VideoFormatOption second) {
        return Integer.compare(resolution(second.qualityLabel), resolution(first.qualityLabel));
    }

    private static int resolution(String qualityLabel) {
        int value = 0;
        for (int i = 0; i < qualityLabel.length() && Character.isDigit(qualityLabel.charAt(i)); i++) {
            value = value * 10 + (qualityLabel.charAt(i) - '0');
        }
        return value;
    }
}
