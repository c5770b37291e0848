/*
 * Holds one record of thirty plain properties, twenty-two text and eight int, each behind a getter
 * and setter with no checks. Because it implements Serializable, the whole object can be written
 * to a byte stream and read back wherever Serializable is accepted. Nothing in the class relates
 * one field to another: callers fill it through the setters and read it through the getters.
 * toString prints every field for logging or debugging.
 */
package com.dormeno.callrecorder.info;

import java.io.Serializable;

public class WallpaperInfomation implements Serializable {

    /**
     * Java serialization compares this id when reading, so changing it makes bytes written under
     * the old value fail with InvalidClassException; keeping it lets fields be added, and older
     * data then leaves them at their defaults.
     */
    private static final long serialVersionUID = -2819363273558488807L;

    /**
     * Every field below is part of the serialized form. Renaming one leaves it at its default when
     * reading older data, and changing a field's type makes that read fail.
     */
    private String author;
    private String authornum;
    private String bigsrc;
    private String cate;
    private String catenm;
    /**
     * int fields start at 0, so an unset value cannot be told apart from a real 0.
     */
    private int clickcnt;
    private int commentcnt;
    private String contents;
    private String delyn;
    private int downloadcnt;
    private String email;
    private String homepage;
    private String introduction;
    private int keynum;
    private String keyword;
    private String license;
    private String licensenm;
    private int likeitcnt;
    private int limitfirst;
    private int limitlast;
    private String linkurl;
    private String midsrc;
    private String name;
    private String nicknm;
    private String nicksrc;
    private int seq;
    private String smallsrc;
    private String statuscd;
    private String title;
    private String userip;

    /**
     * Getters return the stored value as is, and setters accept any value, null included, without
     * copying or checking it.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthornum() {
        return authornum;
    }

    public void setAuthornum(String authornum) {
        this.authornum = authornum;
    }

    public String getBigsrc() {
        return bigsrc;
    }

    public void setBigsrc(String bigsrc) {
        this.bigsrc = bigsrc;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCatenm() {
        return catenm;
    }

    public void setCatenm(String catenm) {
        this.catenm = catenm;
    }

    /**
     * Returns 0 unless setClickcnt was called, the same as every other int getter here.
     */
    public int getClickcnt() {
        return clickcnt;
    }

    public void setClickcnt(int clickcnt) {
        this.clickcnt = clickcnt;
    }

    public int getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(int commentcnt) {
        this.commentcnt = commentcnt;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getDelyn() {
        return delyn;
    }

    public void setDelyn(String delyn) {
        this.delyn = delyn;
    }

    /**
     * Setters return void, so calls cannot be chained; each field is set by its own statement.
     */
    public int getDownloadcnt() {
        return downloadcnt;
    }

    public void setDownloadcnt(int downloadcnt) {
        this.downloadcnt = downloadcnt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getKeynum() {
        return keynum;
    }

    public void setKeynum(int keynum) {
        this.keynum = keynum;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicensenm() {
        return licensenm;
    }

    public void setLicensenm(String licensenm) {
        this.licensenm = licensenm;
    }

    public int getLikeitcnt() {
        return likeitcnt;
    }

    public void setLikeitcnt(int likeitcnt) {
        this.likeitcnt = likeitcnt;
    }

    public int getLimitfirst() {
        return limitfirst;
    }

    /**
     * No check ties limitfirst to limitlast; either setter accepts any int, whatever the other
     * holds.
     */
    public void setLimitfirst(int limitfirst) {
        this.limitfirst = limitfirst;
    }

    public int getLimitlast() {
        return limitlast;
    }

    public void setLimitlast(int limitlast) {
        this.limitlast = limitlast;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getMidsrc() {
        return midsrc;
    }

    public void setMidsrc(String midsrc) {
        this.midsrc = midsrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNicknm() {
        return nicknm;
    }

    public void setNicknm(String nicknm) {
        this.nicknm = nicknm;
    }

    public String getNicksrc() {
        return nicksrc;
    }

    public void setNicksrc(String nicksrc) {
        this.nicksrc = nicksrc;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSmallsrc() {
        return smallsrc;
    }

    public void setSmallsrc(String smallsrc) {
        this.smallsrc = smallsrc;
    }

    public String getStatuscd() {
        return statuscd;
    }

    public void setStatuscd(String statuscd) {
        this.statuscd = statuscd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserip() {
        return userip;
    }

    /**
     * Last accessor pair. toString below lists the fields by hand, so a newly added field appears
     * there only if a clause is written for it.
     */
    public void setUserip(String userip) {
        this.userip = userip;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order. String fields are wrapped in single quotes with
        // no escaping, so a null prints as 'null' and looks the same as the text null. int fields
        // appear bare.
        return "WallpaperInfomation{" +
                "author='" + author + '\'' +
                ", authornum='" + authornum + '\'' +
                ", bigsrc='" + bigsrc + '\'' +
                ", cate='" + cate + '\'' +
                ", catenm='" + catenm + '\'' +
                ", clickcnt=" + clickcnt +
                ", commentcnt=" + commentcnt +
                ", contents='" + contents + '\'' +
                ", delyn='" + delyn + '\'' +
                ", downloadcnt=" + downloadcnt +
                ", email='" + email + '\'' +
                ", homepage='" + homepage + '\'' +
                ", introduction='" + introduction + '\'' +
                ", keynum=" + keynum +
                ", keyword='" + keyword + '\'' +
                ", license='" + license + '\'' +
                ", licensenm='" + licensenm + '\'' +
                ", likeitcnt=" + likeitcnt +
                ", limitfirst=" + limitfirst +
                ", limitlast=" + limitlast +
                ", linkurl='" + linkurl + '\'' +
                ", midsrc='" + midsrc + '\'' +
                ", name='" + name + '\'' +
                ", nicknm='" + nicknm + '\'' +
                ", nicksrc='" + nicksrc + '\'' +
                ", seq=" + seq +
                ", smallsrc='" + smallsrc + '\'' +
                ", statuscd='" + statuscd + '\'' +
                ", title='" + title + '\'' +
                ", userip='" + userip + '\'' +
                '}';
    }
}
