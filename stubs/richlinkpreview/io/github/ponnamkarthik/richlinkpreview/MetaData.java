// Stand-in for RichLinkPreview's MetaData: a page's title, description and image URL.
package io.github.ponnamkarthik.richlinkpreview;

/**
 * RichLinkPreview's MetaData also carries the site name, favicon and page URL, which this stub
 * lacks.
 */
public class MetaData {
    private String title = "";
    private String description = "";
    private String imageurl = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
}
