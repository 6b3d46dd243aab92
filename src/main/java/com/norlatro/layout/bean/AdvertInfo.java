/*
 * Holds one advert's name, image and link, as read-only fields.
 */
package com.norlatro.layout.bean;

// 广告位
public class AdvertInfo {
    private String carouselName;
    private String carouselImage;
    private String carouselLink;

    public String getCarouselName() {
        return carouselName;
    }

    public String getCarouselImage() {
        return carouselImage;
    }

    public String getCarouselLink() {
        return carouselLink;
    }
}
