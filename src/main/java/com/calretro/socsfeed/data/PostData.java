/*
 * Holds one post's fields as public, mutable strings; each stays null until assigned.
 */
package com.calretro.socsfeed.data;

public class PostData
{
    public String postGuid;
    public String postLink;
    public String postTitle;
    public String postDesc;
    public String postDate;
    public String postContent;
    public String postThumbUrl;
}
