/*
 * Static helpers that give screens one-call access to the local SQLite cache. Most methods open
 * their own table helper, run one or two calls on it, and close it in a finally block. Exceptions
 * there are printed and swallowed, so list readers then return an empty list, getArticle returns
 * null, and boolean methods return false. The replace methods delete a category's rows and then
 * save the new list through the same helper. The refresh-info methods upsert one row per category
 * and menu key, and they have no try/finally.
 */
package com.drabetro.mobile.db;

import android.app.Activity;
import android.content.Context;

import com.drabetro.mobile.model.ArticleDetail;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.model.ContentItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.VideoItem2;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentDbFacade {


    /**
     * Returns the cached news rows stored under menuId, with the order left to queryByCatId.
     */
    public static List<ArticleItem> getNewsList(Activity activity, int menuId) {
        NewsDBHelper db = new NewsDBHelper(activity);
        // This empty list is what the caller gets when the query throws, so a failed read looks
        // like an empty category rather than null.
        List<ArticleItem> list = new ArrayList<ArticleItem>();
        try {
            list = db.queryByCatId(menuId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the helper whether the query returned or threw; every
            // try/finally method below relies on the same pattern.
            db.close();
        }
        return list;
    }

    public static void deleteSpecialSlides(Context context, int specialId) {
        SpecialSlideListDBHelper db = new SpecialSlideListDBHelper(context);
        try {
            db.deleteByCatId(specialId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes only the slides that match both the channel id and the flag, so slides under the
     * same channel with another flag stay.
     */
    public static void deleteSlides(Activity activity, int channelId, String flag) {
        SlideDbHelper db = new SlideDbHelper(activity);
        try {
            db.deleteByCatAndApp(channelId, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Runs the same query as loadColumnList, ordered by the localsort column ascending; the two
     * differ only in taking an Activity or a plain Context.
     */
    public static List<Category> getColumnList(Activity activity, int cat_id, String flag) {
        List<Category> list = new ArrayList<Category>();
        ColumnDBHelper db = new ColumnDBHelper(activity);
        try {
            list = db.queryVisibleColumns("localsort asc", cat_id, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }


    public static List<SignActivity2> getActions(Activity activity, int catId, String flag) {
        List<SignActivity2> list = new ArrayList<SignActivity2>();
        ActionsListDBHelper db = new ActionsListDBHelper(activity);
        try {
            list = db.queryByCategoryAndApp(catId, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }

    public static List<SpecialItem> getSpecialSlides(Activity activity, int specialId) {
        List<SpecialItem> list = new ArrayList<SpecialItem>();
        SpecialSlideListDBHelper db = new SpecialSlideListDBHelper(activity);
        try {
            list = db.loadByCatId(specialId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }


    /**
     * The return inside try still runs the finally close before the caller gets the article; null
     * is reached only when queryArticle throws.
     */
    public static ArticleDetail getArticle(Activity activity, int articleid) {
        ArticleDBHelper db = new ArticleDBHelper(activity);
        try {
            return db.queryArticle(articleid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return null;
    }

    public static List<PictureItem> getGroupPics(final Activity activity, final int id) {
        List<PictureItem> list = new ArrayList<PictureItem>();
        GroupPicListDBHelper db = new GroupPicListDBHelper(activity);
        try {
            list = db.queryByCatid(id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }


        return list;
    }

    /**
     * Context-based twin of getColumnList, for callers that have no Activity.
     */
    public static List<Category> loadColumnList(Context context, int cat_id, String flag) {
        List<Category> list = new ArrayList<Category>();
        ColumnDBHelper db = new ColumnDBHelper(context);
        try {
            list = db.queryVisibleColumns("localsort asc", cat_id, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Stores the push message through MessageDBHelper; failures are printed and the call returns
     * normally.
     */
    public static void saveMessageItem(Context context, PushMessage item) {
        MessageDBHelper db = new MessageDBHelper(context);
        try {
            db.saveMessage(item);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * Saves slides under special_id without deleting existing ones first; deleteSpecialSlides does
     * the delete separately.
     */
    public static void saveSpecialSlides(final Context context, final List<CacheableItem> specials, final int special_id, final String flag) {
        SpecialSlideListDBHelper db = new SpecialSlideListDBHelper(context);
        try {

            db.saveList(specials, special_id, flag);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    public static void saveSlides(final Activity activity, final List<ContentItem> slides) {
        SlideDbHelper db = new SlideDbHelper(activity);
        try {

            db.saveSlides(slides);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Swaps the pictures stored for id: old rows are deleted before the new ones are saved in the
     * same helper. If saveItems throws after the delete, the deletion stays and id has no pictures
     * until the next save.
     */
    public static void replaceGroupPics(Context context, final List<CacheableItem> pics, final int id, final String type) {
        GroupPicListDBHelper db = new GroupPicListDBHelper(context);
        try {
            db.deleteByCatid(id);
            db.saveItems(pics, id, type);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }


    }

    /**
     * Same delete-then-save replacement as replaceGroupPics, for news rows under menuId, tagged
     * with flag.
     */
    public static void replaceNews(Context context, final List<CacheableItem> items, final int menuId, final String flag) {
        NewsDBHelper db = new NewsDBHelper(context);
        try {
            db.deleteByCatId(menuId);
            db.saveNews(items, menuId, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Delete-then-save replacement of the special list stored under menuId.
     */
    public static void replaceSpecials(Context context, final List<CacheableItem> specials, final int menuId, final String flag) {
        SpecialListDBHelper db = new SpecialListDBHelper(context);
        try {
            db.deleteByCatId(menuId);
            db.saveList(specials, menuId, flag);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Delete-then-save replacement of the video list stored under cat_id.
     */
    public static void replaceVideos(Context context, final List<CacheableItem> videos, final int cat_id, final String flag) {
        VediosListDBHelper db = new VediosListDBHelper(context);
        try {
            db.deleteByCatId(cat_id);
            db.saveList(videos, cat_id, flag);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Clears the article table through ArticleDBHelper.clearArticles.
     */
    public static void clearArticles(Context context) {
        ArticleDBHelper db = new ArticleDBHelper(context);
        try {

            db.clearArticles();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Removes the stored record for the comment and saves it again.
     *
     * @return false if the message is empty or saving failed
     */
    public static boolean saveComment(Activity activity, Padding message) {
        // An empty message returns false before any database helper is opened.
        if (AppUtils.isEmptyObject(message)) {
            return false;
        }
        CommentsDealDBHelper db = new CommentsDealDBHelper(activity);
        boolean saved = false;
        try {
            // Deleting by getLeft first keeps at most one stored record for that key, however
            // often the same comment is saved.
            db.deleteComment(message.getLeft());
            saved = db.saveComment(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        // Stays false if the delete or the save throws; otherwise it is what saveComment on the
        // helper reported.
        return saved;
    }

    /**
     * Despite the name, this passes the detail to updateArticle; it calls no delete method.
     */
    public static void deleteArticle(Context context, ArticleDetail articleDetail) {
        ArticleDBHelper db = new ArticleDBHelper(context);
        try {

            db.updateArticle(articleDetail);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static void deleteNews(Context context, int menuId) {
        NewsDBHelper db = new NewsDBHelper(context);
        try {
            db.deleteByCatId(menuId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static void saveRefreshInfoWithType(Activity activity, int cat_id, SwitchState whichInfo, String type, String menuId) {
        // These setters change the caller's SwitchState: count gets cat_id, text gets type and
        // hint gets menuId, and that object is what gets written.
        whichInfo.setCount(cat_id);
        whichInfo.setText(type);
        whichInfo.setHint(menuId);
        // Unlike the other methods there is no try/finally here. An exception from the helper
        // propagates and skips close.
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
        // The existence check keyed on cat_id and menuId picks update or insert, keeping one row
        // per pair. Example: a second call with cat 5 and menu "12" updates the row written by the
        // first.
        if (helper.existsByCatAndMenu(cat_id, menuId)) {
            helper.updateRefreshInfo(whichInfo);
        } else {
            helper.saveRefreshInfo(whichInfo);
        }
        helper.close();
    }

    /**
     * Same upsert as saveRefreshInfoWithType but without setting text, so whatever text the object
     * already carries is stored. No try/finally, so an exception skips close.
     */
    public static void saveRefreshInfo(Activity activity, int cat_id, SwitchState whichInfo, String menuId) {
        whichInfo.setCount(cat_id);
        whichInfo.setHint(menuId);
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
        if (helper.existsByCatAndMenu(cat_id, menuId)) {
            helper.updateRefreshInfo(whichInfo);
        } else {
            helper.saveRefreshInfo(whichInfo);
        }
        helper.close();
    }


    /**
     * Any exception yields false. If it happens after the helper opens, close is skipped.
     */
    public static boolean hasNewsDeal(Context context, final int digg) {

        try {
            // The helper is created inside try, so a failure while opening it also ends in false;
            // both normal paths close it before returning.
            NewsDealDBHelper helper = new NewsDealDBHelper(context);
            if (helper.existsByContentId(digg)) {
                helper.close();
                return true;
            }
            helper.close();
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Never returns an empty result. A missing or empty row is replaced by a fresh SwitchState, so
     * callers can read it without a null check. No try/finally, so an exception skips close.
     */
    public static SwitchState getRefreshInfoByType(Context context, int cat_id, String menuId, String type) {
        SwitchState temp = new SwitchState();
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(context);
        // Looks up by category, menu key and type; the fresh SwitchState created above replaces an
        // empty result.
        SwitchState info = helper.getLatestRefreshInfo(cat_id, menuId, type);
        if (AppUtils.isEmptyObject(info)) {
            info = temp;
        }
        helper.close();

        return info;
    }

    /**
     * Looks up through getByCatAndMenu, passing type as the menu key, with the same fallback to a
     * new SwitchState and the same lack of try/finally.
     */
    public static SwitchState getRefreshInfo(Context context, int cat_id, String type) {
        SwitchState temp = new SwitchState();
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(context);
        SwitchState info = helper.getByCatAndMenu(cat_id, type);
        if (AppUtils.isEmptyObject(info)) {
            info = temp;
        }
        helper.close();

        return info;
    }

    /**
     * Appends news under menuId without deleting the existing rows, unlike replaceNews.
     */
    public static void saveNews(Context context, final List<CacheableItem> news, final int menuId, final String _typeid) {
        NewsDBHelper db = new NewsDBHelper(context);
        try {
            db.saveNews(news, menuId, _typeid);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static void saveActions(Context context, final List<CacheableItem> activities, final int catId, final String menuId, final String time_mark) {
        ActionsListDBHelper db = new ActionsListDBHelper(context);
        try {
            // The delete is keyed on catId and time_mark, not menuId, so only actions with that
            // time mark are replaced.
            db.deleteByCategory(catId, time_mark);
            db.saveActions(activities, catId, menuId, time_mark);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static List<VideoItem2> getVideoList(Activity activity, int id) {
        VediosListDBHelper db = new VediosListDBHelper(activity);
        List<VideoItem2> list = new ArrayList<VideoItem2>();
        try {
            list = db.loadByCatId(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return list;
    }

    /**
     * Returns a page of saved articles for type and user, ordered by sortFlag, or an empty list on
     * failure.
     */
    public static List<SavedArticle> getFavorites(Activity activity, int type, int user, String sortFlag) {
        FavDBHelper db = new FavDBHelper(activity);
        List<SavedArticle> list = new ArrayList<SavedArticle>();
        try {
            list = db.queryPage(type, user, sortFlag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return list;
    }

    public static List<SpecialItem> getSpecials(Activity activity, int channelid) {
        SpecialListDBHelper db = new SpecialListDBHelper(activity);
        List<SpecialItem> list = new ArrayList<SpecialItem>();
        try {
            list = db.loadByCatId(channelid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return list;
    }

    public static List<ContentItem> getSlides(Activity activity, int cat_id, String flag) {
        SlideDbHelper db = new SlideDbHelper(activity);
        List<ContentItem> list = new ArrayList<ContentItem>();
        try {
            list = db.queryByCatAndApp(cat_id, flag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return list;
    }

    public static boolean deleteComment(Context context, int _id) {
        // An id of 0 returns false without opening the database.
        if (_id == 0) {
            return false;
        }
        CommentsDealDBHelper db = new CommentsDealDBHelper(context);
        try {
            return db.deleteComment(_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Returns what updateReadByContentId reports for the type and id; false if it throws.
     */
    public static boolean hasMessage(Context activity, int type, int UniqueID) {
        MessageDBHelper db = new MessageDBHelper(activity);
        try {
            return db.updateReadByContentId(type, UniqueID);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Calls updateReadById, not a delete, and returns its result.
     */
    public static boolean deleteMessage(Context context, int uniqueId, int subscribetype) {
        MessageDBHelper db = new MessageDBHelper(context);
        try {
            return db.updateReadById(uniqueId, subscribetype);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Calls only existsByContentId and returns that answer; saving a message goes through
     * saveMessageItem.
     */
    public static boolean saveMessage(Context context, PushMessage message) {
        MessageDBHelper db = new MessageDBHelper(context);
        try {
            return db.existsByContentId(message.getContentId());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    public static List<PushMessage> getMessageList(Context context, int type, int user) {
        MessageDBHelper db = new MessageDBHelper(context);
        List<PushMessage> list = new ArrayList<PushMessage>();
        try {
            list = db.queryPage(type, user);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return list;
    }

    /**
     * Passes user, isChecked and _typeid unchanged to updateVisible.
     */
    public static void updateColumn(Activity activity, int user, int isChecked, String _typeid) {
        ColumnDBHelper db = new ColumnDBHelper(activity);
        try {
            db.updateVisible(user, isChecked, _typeid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }


}
