/*
 * Checks the parsing and formatting the manager depends on, without Android. It parses sample
 * files directly, reads VAST fields through AdsModel, and checks hour-minute-second formatting.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.TimeFormat;
import app.util.XmlUtils;
import app.vast.model.MediaFile;

import com.solvevia.playerads.models.AdsModel;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

/** The rules the ad manager rests on: reading VAST and VMAP, and the time format of ad breaks. */
public class RulesTest {

    private static Document sample(String name) throws Exception {
        // Paths are relative to the working directory, so tests must run from the project root.
        // Files are decoded as UTF-8 before parsing.
        return XmlUtils.parseXml(new String(Files.readAllBytes(Paths.get("stubs/ads", name)), "UTF-8"));
    }

    @Test
    public void adsModelReadsEachInlineAd() throws Exception {
        Document vast = sample("vast.xml");
        List<AdsModel> ads = new AdsModel(vast).getAllVASTModels();
        assertEquals(2, ads.size());
        // A model built straight from the document takes the first <Ad>, so its id matches
        // ads.get(0).
        assertEquals("ad-1", new AdsModel(vast).getIdAds());
        AdsModel second = ads.get(1);
        assertEquals(Arrays.asList("ad-2", "Second ad", "00:00:08", "00:00:03"),
                Arrays.asList(second.getIdAds(), second.getAdsTitles(), second.getDuration(), second.getSkipOffset()));
        // Index 1 is the second MediaFile in document order, the 720-pixel variant.
        MediaFile media = second.getMediaFiles().get(1);
        // The URL text is returned exactly as written in the file, with "{server}" left
        // unresolved.
        assertEquals("{server}/second-720.mp4", media.value);
        assertEquals(Arrays.asList(1280, 720, "video/mp4", BigInteger.valueOf(1500)),
                Arrays.asList(media.width, media.height, media.type, media.bitrate));
        assertEquals("{server}/first.html", ads.get(0).getVideoClicks().getClickThrough());
        assertEquals(Arrays.asList("{server}/first-click"), ads.get(0).getVideoClicks().clickTracking);
    }

    @Test
    public void adsModelFindsNoAdsInVmapNorInUnparsableInput() throws Exception {
        // A VMAP has no <Ad>, which gives an empty list.
        assertEquals(Collections.emptyList(), new AdsModel(sample("vmap.xml")).getAllVASTModels());
        // parseXml yields no document for text that is not XML, so getAllVASTModels returns null.
        // getMediaFiles still returns an empty list because the ad is null.
        AdsModel unparsable = new AdsModel(XmlUtils.parseXml("not xml"));
        assertNull(unparsable.getAllVASTModels());
        assertEquals(Collections.emptyList(), unparsable.getMediaFiles());
    }

    @Test
    public void timeFormatWritesHoursMinutesSeconds() {
        assertEquals("00:00:00", TimeFormat.formatTime(0));
        // 3725 seconds is 3600 + 120 + 5, that is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", TimeFormat.formatTime(3725));
    }
}
