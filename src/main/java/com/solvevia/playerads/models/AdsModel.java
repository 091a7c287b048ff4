/*
 * Reads a parsed VAST document through one of its <Ad> elements. The public constructor takes the
 * document's first <Ad>, and getAllVASTModels builds a model for each <Ad>, all sharing the same
 * inherited document. Every getter searches only the descendants of its own element. When a tag is
 * absent, text getters give null and list getters give an empty list. timeOffset and
 * currentUrlVideo are plain fields that callers set.
 */
package com.solvevia.playerads.models;

import app.util.XmlUtils;
import app.vast.model.MediaFile;
import app.vast.model.VideoClicks;
import app.vast.model.XmlHolder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One VAST ad: its own {@code <Ad>} element, or the first one of the document it is made from.
 */
public class AdsModel extends XmlHolder {

    /**
     * This is null when the document is null or holds no <Ad>. getAll then finds nothing, so
     * getText gives null and getMediaFiles and getTexts give empty lists.
     */
    private final Element ad;
    private String timeOffset;
    private String currentUrlVideo;

    public AdsModel(Document document) {
        // NodeList.item(0) gives null when there is no match, so a document without ads still
        // builds a model.
        this(document, document == null ? null : (Element) document.getElementsByTagName("Ad").item(0));
    }

    private AdsModel(Document document, Element ad) {
        super(document);
        this.ad = ad;
    }

    /** One model for each {@code <Ad>}, in order; null when there is no document. */
    public List<AdsModel> getAllVASTModels() {
        if (document == null) {
            return null;
        }
        // The models hold different <Ad> elements but the same document. A document with no <Ad>,
        // such as a VMAP, gives an empty list, not null. The copy-on-write list lets callers
        // change it while iterating a snapshot.
        List<AdsModel> models = new CopyOnWriteArrayList<>();
        NodeList ads = document.getElementsByTagName("Ad");
        for (int i = 0; i < ads.getLength(); i++) {
            models.add(new AdsModel(document, (Element) ads.item(i)));
        }
        return models;
    }

    public String getIdAds() {
        return XmlUtils.getAttribute(ad, "id");
    }

    public String getAdsTitles() {
        return getText("AdTitle");
    }

    public String getDuration() {
        return getText("Duration");
    }

    public String getSkipOffset() {
        // The attribute is read from the first <Linear> under the ad, for example "00:00:03".
        return XmlUtils.getAttribute(getFirst("Linear"), "skipoffset");
    }

    public List<MediaFile> getMediaFiles() {
        List<MediaFile> mediaFiles = new ArrayList<>();
        for (Node node : getAll("MediaFile")) {
            MediaFile mediaFile = new MediaFile();
            mediaFile.value = XmlUtils.getText(node);
            mediaFile.id = XmlUtils.getAttribute(node, "id");
            mediaFile.delivery = XmlUtils.getAttribute(node, "delivery");
            mediaFile.type = XmlUtils.getAttribute(node, "type");
            String bitrate = XmlUtils.getAttribute(node, "bitrate");
            // An empty bitrate gives null. Any other value must be an integer, or the BigInteger
            // constructor throws and the whole call fails.
            mediaFile.bitrate = bitrate.isEmpty() ? null : new BigInteger(bitrate);
            // A missing or empty width or height becomes 0, not null.
            mediaFile.width = parseInt(XmlUtils.getAttribute(node, "width"));
            mediaFile.height = parseInt(XmlUtils.getAttribute(node, "height"));
            // Each tri-state flag stays null when absent, so "absent" is kept apart from "false".
            mediaFile.scalable = parseBoolean(XmlUtils.getAttribute(node, "scalable"));
            mediaFile.maintainAspectRatio = parseBoolean(XmlUtils.getAttribute(node, "maintainAspectRatio"));
            mediaFile.apiFramework = XmlUtils.getAttribute(node, "apiFramework");
            mediaFiles.add(mediaFile);
        }
        return mediaFiles;
    }

    public VideoClicks getVideoClicks() {
        VideoClicks videoClicks = new VideoClicks();
        // Only the first ClickThrough is used, while every ClickTracking and CustomClick text is
        // kept, in document order.
        videoClicks.clickThrough = getText("ClickThrough");
        videoClicks.clickTracking = getTexts("ClickTracking");
        videoClicks.customClick = getTexts("CustomClick");
        return videoClicks;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setCurrentUrlVideo(String currentUrlVideo) {
        this.currentUrlVideo = currentUrlVideo;
    }

    private List<Node> getAll(String tag) {
        List<Node> nodes = new ArrayList<>();
        if (ad != null) {
            // getElementsByTagName searches every descendant in document order, so a tag nested at
            // any depth counts. The items are copied out of the live NodeList.
            NodeList found = ad.getElementsByTagName(tag);
            for (int i = 0; i < found.getLength(); i++) {
                nodes.add(found.item(i));
            }
        }
        return nodes;
    }

    private Node getFirst(String tag) {
        List<Node> nodes = getAll(tag);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    private String getText(String tag) {
        Node node = getFirst(tag);
        return node == null ? null : XmlUtils.getText(node);
    }

    private List<String> getTexts(String tag) {
        List<String> texts = new ArrayList<>();
        for (Node node : getAll(tag)) {
            texts.add(XmlUtils.getText(node));
        }
        return texts;
    }

    private static int parseInt(String value) {
        // " 720 " trims to 720 and "" gives 0. A non-numeric value throws NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static Boolean parseBoolean(String value) {
        // Boolean.valueOf ignores case: "TRUE" gives true and "yes" gives false, while "" gives
        // null.
        return value.isEmpty() ? null : Boolean.valueOf(value);
    }
}
