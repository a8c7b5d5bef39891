/*
 * Plain data holder: the constructor sets all three public fields, which callers then read and may
 * reassign directly.
 */
package com.cylalor.permissionguide.widget.viewpager;

/**
 * One page of a downloaded guide: its step number, its tip (HTML) and the path of its image.
 */
public class GuideStep {
    public int step;
    public String tip;
    public String imagePath;

    public GuideStep(int step, String tip, String imagePath) {
        this.step = step;
        this.tip = tip;
        this.imagePath = imagePath;
    }
}
