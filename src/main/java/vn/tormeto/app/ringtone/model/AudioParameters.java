/*
 * Holds per-song tags and conversion settings (bitrate and sample-rate text, channel count,
 * volume, output format and a direct-copy flag) on top of the inherited file fields, and carries
 * them through an Android Parcel. The bitrate and sample-rate getters pull a number out of their
 * own text or, when that text is null, out of the inherited genre or album text. setFormat derives
 * the AAC, MP3 and direct-copy flags from the format string, so a value set through setDirectCopy
 * lasts only until the next non-null setFormat call. The Parcel constructor reads its fields after
 * the superclass part, in the order writeToParcel writes them.
 */
package vn.tormeto.app.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioParameters extends IOParameters {

    private String songTitle;
    private String songArtist;
    private String songAlbum;
    private String songGenre;
    private String composer;
    private boolean checked = true;

    private String bitrateText;

    private String sampleRateText;

    // 1 hoặc 2
    private int channels = 2;

    private float volume = 1;

    /**
     * Starts true, and every non-null setFormat call overwrites it, setting it to false only for
     * AAC formats.
     */
    private boolean directCopy = true;

    private String format = "mp3";

    private boolean aacFormat;
    private boolean mp3Format;

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }

    public String getSongGenre() {
        return songGenre;
    }

    public void setSongGenre(String songGenre) {
        this.songGenre = songGenre;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getBitrateText() {
        // Falls back to the inherited genre text when no bitrate text is set, then returns the
        // first run of digits, e.g. "128 kbps" gives "128"; null comes back when neither text
        // exists or the text holds no digit.
        String temp = bitrateText;
        if (temp == null) {
            temp = getGenre();
        }
        if (temp != null) {
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(temp);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public void setBitrateText(String bitrateText) {
        this.bitrateText = bitrateText;
    }

    public String getSampleRateText() {
        String temp = sampleRateText;
        if (temp == null) {
            temp = getAlbum();
        }
        if (temp != null) {
            // Keeps the first digits immediately followed by a lowercase k, e.g. "48k Hz" gives
            // "48k"; text without such a run, including an uppercase K, gives null. The album text
            // is the source when sampleRateText is null.
            Pattern p = Pattern.compile("(\\d+k)");
            Matcher m = p.matcher(temp);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public void setSampleRateText(String sampleRateText) {
        this.sampleRateText = sampleRateText;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        // Any value above 1 becomes 2, and everything else becomes 1, including 0 and negatives;
        // e.g. 6 gives 2.
        this.channels = channels > 1 ? 2 : 1;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setDirectCopy(boolean directCopy) {
        this.directCopy = directCopy;
    }

    public boolean isDirectCopy() {
        return this.directCopy;
    }

    public void setFormat(String format) {
        if (format != null) {
            this.format = format;
            // AAC is recognised only when the name starts with "aac" in any case and is longer
            // than four characters, so "aac" or "AAC4" alone does not count. An AAC format turns
            // direct copy off, any other format turns it on, and mp3Format is true only for "mp3"
            // ignoring case.
            this.aacFormat = format.toLowerCase().startsWith("aac") && format.length() > 4;
            this.directCopy = !aacFormat;
            this.mp3Format = !aacFormat && format.equalsIgnoreCase("mp3");
        }
    }

    public String getFormat() {
        return format != null ? format : "mp3";
    }

    public String getExtension() {
        if (format != null) {
            // Takes the first three or four characters followed by whitespace or the end of the
            // string, lowercased. For example, "AAC 128k" backtracks to "aac" and "FLAC" gives
            // "flac"; "mp3" is returned when there is no such run.
            Pattern p = Pattern.compile("(.{3,4})(\\s|\\z)");
            Matcher m = p.matcher(format);
            if (m.find()) {
                return m.group(1).toLowerCase();
            }
        }
        return "mp3";
    }

    /* Parcelable implementations */

    // default constructor
    public AudioParameters() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes. The parcelled directCopy flag is set after setFormat,
     * which would otherwise recompute it from the format.
     */
    private AudioParameters(Parcel in) {
        super(in);
        setSongTitle(in.readString());
        setSongArtist(in.readString());
        setSongAlbum(in.readString());
        setSongGenre(in.readString());
        setComposer(in.readString());
        setChecked(in.readByte() != 0);
        setBitrateText(in.readString());
        setSampleRateText(in.readString());
        setChannels(in.readInt());
        setVolume(in.readFloat());
        boolean directCopy = in.readByte() != 0;
        setFormat(in.readString());
        setDirectCopy(directCopy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first because the Parcel constructor calls super(in) before
        // reading these, and each write below must line up with a read there.
        super.writeToParcel(dest, flags);
        dest.writeString(getSongTitle());
        dest.writeString(getSongArtist());
        dest.writeString(getSongAlbum());
        dest.writeString(getSongGenre());
        dest.writeString(getComposer());
        dest.writeByte((byte) (isChecked() ? 1 : 0));
        // The getters write the extracted number rather than the raw text, so a copy carries e.g.
        // "128" in bitrateText, even when it came from the genre fallback.
        dest.writeString(getBitrateText());
        dest.writeString(getSampleRateText());
        dest.writeInt(getChannels());
        dest.writeFloat(getVolume());
        dest.writeByte((byte) (isDirectCopy() ? 1 : 0));
        dest.writeString(getFormat());
    }

    public static final Parcelable.Creator<AudioParameters> CREATOR = new Parcelable.Creator<AudioParameters>() {
        @Override
        public AudioParameters createFromParcel(Parcel in) {
            return new AudioParameters(in);
        }

        @Override
        public AudioParameters[] newArray(int size) {
            return new AudioParameters[size];
        }
    };
}
