/*
 * Holds one feed entry as plain mutable state: text content, title, display date, identifier,
 * image address and category string. Each value is read and written through its getter and setter
 * with no checks, so any of them may be null until set.
 */
package com.drarimex.contact2.models;

import java.util.Date;

public class Feed {
    private String Content;
    private String Title;
    /**
     * The Date object is stored and returned as is, not copied, so changing it after passing it in
     * or reading it out also changes this entry.
     */
    private Date displayedDate;
    private String id;
    private String imgUrl;
    private String select_FeedCategory;

    public String getContent() {
        return this.Content;
    }

    public Date getDisplayedDate() {
        return this.displayedDate;
    }

    public String getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getSelect_FeedCategory() {
        return this.select_FeedCategory;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setDisplayedDate(Date displayedDate) {
        this.displayedDate = displayedDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSelect_FeedCategory(String select_FeedCategory) {
        this.select_FeedCategory = select_FeedCategory;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
