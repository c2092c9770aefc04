/*
 * Sample data for the stand-in servers, made for the day it runs: a schedule of 90-minute
 * programmes from yesterday morning to the day after tomorrow (Berlin time), an archive in several
 * categories with two series and one deleted video, and bucket files with mp4 keys for the videos
 * and one thumbnail without its video.
 */
package org.bitbucket.talbebex.talbebex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class SampleData {

    private static final String[] PROGRAMMES = {"Morning prayer", "News of the day", "Holy Mass",
            "Children's hour", "Documentary", "Talk of the week", "Concert", "Rosary", "Evening talk"};

    // id, title, categories, tags, deleted, duration in seconds
    private static final String[][] VIDEOS = {
            {"0_a1", "Pilgrimage to the mountains", "Doku", "", "0", "3540"},
            {"0_a2", "The old abbey", "Doku, Gespräch", "", "0", "2700"},
            {"0_a3", "Sunday talk: Hope", "Vortrag", "Sunday talk", "0", "1800"},
            {"0_a4", "Sunday talk: Faith", "Vortrag", "Sunday talk", "0", "1860"},
            {"0_a5", "Sunday talk: Love", "Vortrag", "Sunday talk", "0", "1920"},
            {"0_a6", "Songs for children", "Kinder, Musik", "Children's choir", "0", "900"},
            {"0_a7", "Christmas songs for children", "Kinder, Musik", "Children's choir", "0", "960"},
            {"0_a8", "Organ concert", "Musik", "", "0", "4200"},
            {"0_a9", "Easter sermon", "Predigt", "", "0", "1500"},
            {"0_b1", "Evening prayer", "Gebet", "", "0", "600"},
            {"0_b2", "Sunday service", "Gottesdienste", "", "0", "3600"},
            {"0_b3", "Withdrawn retreat", "Exerzitien", "", "1", "1200"},
            {"0_b4", "Withdrawn retreat day", "Exerzitien", "", "1", "2400"},
    };

    private SampleData() {
    }

    /** Writes tvhost/, portal/ and bucket/ under dir, for the current day. */
    public static void write(File dir) throws IOException {
        writeSchedule(new File(dir, "tvhost"));
        writeArchive(new File(dir, "portal"));
        writeBucket(new File(dir, "bucket"));
    }

    static void writeSchedule(File dir) throws IOException {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(berlin);
        Calendar time = Calendar.getInstance(berlin);
        time.add(Calendar.DATE, -1);
        time.set(Calendar.HOUR_OF_DAY, 6);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) time.clone();
        end.add(Calendar.DATE, 3);

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sendungen>\n");
        for (int i = 0; time.before(end); i++) {
            String start = format.format(time.getTime());
            time.add(Calendar.MINUTE, 90);
            String title = PROGRAMMES[i % PROGRAMMES.length];
            // every seventh programme comes with an empty synopsis
            String synopsis = i % 7 == 3 ? "" : "About " + title.toLowerCase() + ", programme " + (i + 1) + ".";
            xml.append("  <event bill_time=\"").append(start).append("\" end_time=\"")
                    .append(format.format(time.getTime())).append("\">\n    <description title=\"")
                    .append(xmlText(title)).append("\" long_synopsis=\"").append(xmlText(synopsis))
                    .append("\"/>\n  </event>\n");
        }
        write(new File(dir, "sendungen.xml"), xml.append("</sendungen>\n").toString());
    }

    static void writeArchive(File dir) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("{\"status\": \"ok\", \"error_msg\": \"\", \"data\": [\n");
        for (int i = 0; i < VIDEOS.length; i++) {
            String[] v = VIDEOS[i];
            long created = now - (i + 1) * 86400L;
            json.append(i == 0 ? "" : ",\n").append("  {\"id\": \"").append(v[0])
                    .append("\", \"title\": \"").append(jsonText(v[1]))
                    .append("\", \"description\": \"").append(jsonText("A video about " + v[1].toLowerCase() + "."))
                    .append("\", \"tstamp\": \"").append(created).append("\", \"crdate\": \"").append(created)
                    .append("\", \"duration\": \"").append(v[5]).append("\", \"uploadtimestamp\": \"").append(created)
                    .append("\", \"updatetimestamp\": \"").append(created).append("\", \"categories\": \"")
                    .append(jsonText(v[2])).append("\", \"tags\": \"").append(jsonText(v[3]))
                    .append("\", \"deleted\": \"").append(v[4]).append("\"}");
        }
        write(new File(dir, "getdata.json"), json.append("\n]}\n").toString());
    }

    static void writeBucket(File dir) throws IOException {
        for (int i = 0; i < VIDEOS.length; i++) {
            String id = VIDEOS[i][0];
            if (!"0".equals(VIDEOS[i][4])) continue;
            // most files lie under retry folder 0, every fourth under folder 2
            File folder = new File(dir, "kaltura/content/entry/data/0/" + (i % 4 == 3 ? 2 : 0));
            write(new File(folder, id + "_0_thumb.jpg"), "jpg");
            write(new File(folder, id + "_0_video.mp4"), "mp4 " + id);
        }
        // an upload whose video file is not there yet: its thumbnail alone
        write(new File(dir, "kaltura/content/entry/data/0/0/0_c1_0_thumb.jpg"), "jpg");
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String jsonText(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
