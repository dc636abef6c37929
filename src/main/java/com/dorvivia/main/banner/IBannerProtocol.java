/*
 * Banner item contract: a local resource id or an image URL, serializable.
 */
package com.dorvivia.main.banner;

import java.io.Serializable;

public interface IBannerProtocol extends Serializable {
    long serialVersionUID = 4981938402094129713L;

    Integer getBannerResourceId();

    String getBannerImageUrl();
}
