/*
 * Turns incoming push data messages into system notifications. A "msgType" of news starts a
 * background task that downloads and parses two RSS feeds, then notifies with the title of the
 * Google News item at the message's "position". A "msgType" of videos fetches a most-popular video
 * list through Utils.sendRequest and notifies with the chosen video's title; failing either, a
 * "message" value is shown as it is. showNotification picks the activity to open from the title
 * and reads the newsItems or videoItems field, so that field must be filled before it runs. Each
 * kind of notification reuses a fixed ID.
 */
package com.syvarix.universalnewsfeed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched lazily on the first showNotification call and reused afterwards.
     */
    NotificationManager notificationManager;
    /**
     * Static, so the count spans every instance of this service in the process; it goes up after
     * each notification is posted.
     */
    private static int notificationCount = 0;
    /**
     * Fixed sources for the news download; the task fetches this URL first and ndtvNewsUrl second.
     */
    private String googleNewsUrl = "https://news.google.com/news/rss/?ned=in&gl=IN&hl=en-IN&output=rss&num=100";
    private String ndtvNewsUrl = "http://feeds.feedburner.com/ndtvnews-latest";

    private String videoApiUrl;
    /**
     * Set by DownLoadXML.onPostExecute and read by the news branch of showNotification. The inner
     * task declares its own newsItems, ndtvItems and mergedItems, which shadow these three inside
     * it.
     */
    ArrayList<HashMap<String, String>> newsItems;
    ArrayList<HashMap<String, String>> ndtvItems;
    ArrayList<HashMap<String, String>> mergedItems;
    /**
     * Replaced with a new list on every successful video response and read by the videos branch of
     * showNotification.
     */
    private ArrayList<HashMap<String, String>> videoItems;

    /**
     * The title selects the target: "News" and "videos", in any case, open detail screens built
     * from the lists at position. Any other title opens the main activity with msg, and position
     * is not read there.
     */
    private void showNotification(String title, String msg, int position) {
        Intent intent = null;
        if(title.equalsIgnoreCase("News")){
            intent = new Intent(this, NewsCollapingActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("content", newsItems);
            intent.putExtra("from", "notification");
        }else if(title.equalsIgnoreCase("videos")){
             intent = new Intent(this, Vedio_Play_Activity.class);
            intent.putExtra("from", "notification");
            // position must be a valid index into videoItems here; loadVideos checks this before
            // calling.
            intent.putExtra("id", videoItems.get(position).get("id"));
            intent.putExtra("title", videoItems.get(position).get("title"));
        }
        else {
            intent = new Intent(this, MainActivityAdavance.class);
            intent.putExtra("from", "notification");
            intent.putExtra("msg", msg);
        }
        // If the target activity is already in the task, CLEAR_TOP closes the activities above it
        // and brings it forward instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Every notification uses request code 0; FLAG_ONE_SHOT lets the PendingIntent be sent
        // only once, and FLAG_UPDATE_CURRENT gives one still pending the new message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;


        // Android 8.0 and later need a channel. It is created only when absent, so the high
        // importance and vibration pattern set here take effect only at first creation, because
        // the system keeps a channel's settings once it has been made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if(notificationManager.getNotificationChannel("my_package_channel_1") == null)
            {
                NotificationChannel notificationChannel = new NotificationChannel("my_package_channel_1","my_package_channel",NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(this,"my_package_channel_1")
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentText(msg)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setTicker(msg).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});



        } else {
            // Older versions have no channels, so setPriority(PRIORITY_HIGH) takes the place of
            // channel importance for these builds.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentText(msg)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setColor(Color.WHITE)

                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(msg)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);

        }

        // Fixed IDs per kind: news 1, videos 2, anything else 0. Posting again with the same ID
        // replaces the earlier notification, so at most one notification of each kind is shown.
        int notificationId =0;
        if(title.equalsIgnoreCase("News")){
            notificationId = 1;
        }else if(title.equalsIgnoreCase("videos")){
            notificationId = 2;
        }
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        notificationCount++;
    }

    private void loadNews(String position) {
        // position must be a decimal integer string; a missing or non-numeric value starts no
        // download.
        try {
            int positionInt = Integer.parseInt(position);
            new DownLoadXML(positionInt).execute();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs both feed downloads off the main thread. onPostExecute then runs on the
     * main thread, publishes the Google News list and posts the notification.
     */
    private class DownLoadXML extends AsyncTask<String, String, String> {
        private int position;
        // This download's own lists, so a download started by a later message fills its own.
        ArrayList<HashMap<String, String>> newsItems, ndtvItems, mergedItems;
        public DownLoadXML(int position) {
            this.position = position;
            // Fresh lists for each download; onPostExecute hands newsItems to the service field
            // that showNotification reads.
            newsItems = new ArrayList<>();
            ndtvItems= new ArrayList<>();
            mergedItems = new ArrayList<>();

        }

        /**
         * Returns the src of the first element that has one, or null when none do, as with an
         * empty selection or img tags that lack src.
         */
        private String extractImage(Elements links) {
            for (int i = 0; i < links.size(); i++) {
                Element link = links.get(i);
                if (link.hasAttr("src")) {
                    return link.attr("src");
                }
            }
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first failure in downloading or parsing jumps to the catch blocks below. The
                // second feed is then not fetched, and the lists keep whatever was added before
                // the failure.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(googleNewsUrl).openConnection();
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bufferedInputStream);
                // parse has already read the whole stream, so it can be closed and the connection
                // dropped right away.
                bufferedInputStream.close();
                httpURLConnection.disconnect();
                org.w3c.dom.Element element = document.getDocumentElement();

                // The channel is looked up by name; the DOM parser keeps whitespace text nodes by
                // default, so its position depends on the feed's formatting.
                Node channel = element.getElementsByTagName("channel").item(0);
                NodeList channelChildNodes = channel.getChildNodes();
                HashMap<String, String> newsMap = null;
                for (int i = 0; i < channelChildNodes.getLength(); i++) {
                    Node node = channelChildNodes.item(i);
                    // Only direct children of channel named item are taken, and each gets its own
                    // map. A key appears only if the item has that child element, so title, link
                    // or image may be absent from a map.
                    if (node.getNodeName().equalsIgnoreCase("item")) {
                        newsMap = new HashMap<>();
                        NodeList itemChildNodes = node.getChildNodes();
                        for (int j = 0; j < itemChildNodes.getLength(); j++) {
                            Node childNode = itemChildNodes.item(j);
                            if (childNode.getNodeName().equalsIgnoreCase("description")) {
                                newsMap.put("description", childNode.getTextContent());
                                // The description is HTML text; Jsoup parses it to find an img tag
                                // for the image URL, which may come back null.
                                newsMap.put("image", extractImage(Jsoup.parse(childNode.getTextContent()).select("img")));
                            }
                            if (childNode.getNodeName().equalsIgnoreCase("link")) {
                                newsMap.put("link", childNode.getTextContent());
                            }
                            if (childNode.getNodeName().equalsIgnoreCase("title")) {
                                newsMap.put("title", childNode.getTextContent());
                            }
                        }
                        newsItems.add(newsMap);
                    }
                }


                if(ndtvNewsUrl != null){
                    httpURLConnection = (HttpURLConnection) new URL(ndtvNewsUrl).openConnection();
                    final BufferedInputStream ndtvInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    Document ndtvDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ndtvInputStream);
                    ndtvInputStream.close();
                    httpURLConnection.disconnect();
                    org.w3c.dom.Element ndtvElement = ndtvDocument.getDocumentElement();
                    Node ndtvChannel = ndtvElement.getElementsByTagName("channel").item(0);
                    NodeList ndtvNodeList = ndtvChannel.getChildNodes();
                    HashMap<String, String> ndtvmap = null;
                    for (int i = 0; i < ndtvNodeList.getLength(); i++){
                        final Node ndtvNode = ndtvNodeList.item(i);
                        if (ndtvNode.getNodeName().equalsIgnoreCase("item")){
                            ndtvmap = new HashMap<>();
                            final NodeList ndtvItemChildNodes = ndtvNode.getChildNodes();
                            for (int j =0; j < ndtvItemChildNodes.getLength(); j++){
                                Node ndtvChildNode = ndtvItemChildNodes.item(j);
                                if (ndtvChildNode.getNodeName().equalsIgnoreCase("link")){
                                    ndtvmap.put("link", ndtvChildNode.getTextContent());
                                }
                                if (ndtvChildNode.getNodeName().equalsIgnoreCase("title")){
                                    ndtvmap.put("title", ndtvChildNode.getTextContent());
                                }
                                if (ndtvChildNode.getNodeName().equalsIgnoreCase("description")){
                                    // Descriptions from this feed get " ..." appended; those from
                                    // the first feed are stored as they are.
                                    ndtvmap.put("description", ndtvChildNode.getTextContent() + " ...");

                                }
                                // This feed gives the image URL in its own StoryImage element
                                // rather than inside the description HTML.
                                if (ndtvChildNode.getNodeName().equalsIgnoreCase("StoryImage")){
                                    ndtvmap.put("image",ndtvChildNode.getTextContent() );
                                }

                            }
                            ndtvItems.add(ndtvmap);
                        }
                    }
                }

                if(ndtvItems != null && !ndtvItems.isEmpty()){
                    // every third slot takes an NDTV item, the rest take Google News items
                    int j =0, m = 0;
                    // The loop runs for the combined size plus 30 slots and skips indexes past a
                    // list's end. With Google items n0 to n3 and others d0 and d1: i=1 gives n0, 2
                    // gives n1, 3 gives d0, 4 gives n2, 5 gives n3, 6 gives d1, and slots 7 to 36
                    // add nothing, so the result is n0 n1 d0 n2 n3 d1.
                    for (int i =1; i <= newsItems.size() + ndtvItems.size() + 30; i++){
                        if(i != 0 && i % 3 == 0){
                            if (j < ndtvItems.size())
                                mergedItems.add(ndtvItems.get(j));
                            j++;
                        }else{
                            if (m < newsItems.size())
                                mergedItems.add(newsItems.get(m));
                            m++;
                        }
                    }

                }else{
                    // mergedItems becomes the same list object as newsItems, not a copy.
                    mergedItems = newsItems;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            // The result value is not used; onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The position from the message indexes newsItems directly; a position that is not
            // below its size, as with an empty Google result, sends no notification.
            if(newsItems != null && position < newsItems.size()){
                // Publishes the list to the service field before showNotification runs, because
                // that method puts the field into the intent as the "content" extra.
                MyFirebaseMessagingService.this.newsItems = newsItems;
                showNotification("News",newsItems.get(position).get("title"), position);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * position arrives as the raw string from the message and is parsed only after the response
     * has arrived.
     */
    private void loadVideos(String position) {

        Utils.sendRequest(this, Request.Method.GET, videoApiUrl, null, new VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // Assigned before parsing, so a JSONException partway through leaves the field
                // holding the videos parsed so far, and no notification is posted.
                videoItems = new ArrayList<>();
                if (response != null){
                    try {
                        // Expects an object with an "items" array whose entries each have an "id"
                        // and a "snippet" holding a "title"; a missing key throws JSONException.
                        JSONObject videosObj = new JSONObject(response);
                        JSONArray videosArray = videosObj.getJSONArray("items");
                        for (int i = 0; i < videosArray.length(); i++){
                            HashMap<String, String> video =  new HashMap<>();
                            JSONObject videoObj = videosArray.getJSONObject(i);
                            video.put("id", videoObj.getString("id"));
                            JSONObject jsonSnippet = videoObj.getJSONObject("snippet");
                            video.put("title", jsonSnippet.getString("title"));
                            videoItems.add(video);
                        }
                        // position must parse as an integer and fall within the returned videos,
                        // of which maxResults=50 allows at most 50; else nothing is shown.
                        if(videoItems != null && Integer.parseInt(position) < videoItems.size()){
                            showNotification("videos", videoItems.get(Integer.parseInt(position)).get("title"), Integer.parseInt(position));
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only the data payload is read. msgType takes precedence over message, and a msgType other
     * than news or videos does nothing; so does a payload with neither key.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Rebuilt on every message from a string resource, and set here before loadVideos reads
        // it.
        videoApiUrl = "https://www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&regionCode=IN&maxResults=50&key=" +
                getResources().getString(R.string.youtubeApiKey);
        Map<String, String> data = remoteMessage.getData();
        if (data.get("msgType") != null){
            if(data.get("msgType").equalsIgnoreCase("news")){
                loadNews(data.get("position"));

            }else if(data.get("msgType").equalsIgnoreCase("videos")){
                loadVideos(data.get("position"));
            }
        }
        else if(data.get("message") != null){
            String msg = data.get("message");
            // Plain messages are titled with the app name. The 100 passed as position is not read
            // by the branch that opens the main activity.
            showNotification(getResources().getString(R.string.app_name),msg, 100);
        }

    }
}
