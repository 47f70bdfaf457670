/*
 * Maps a file name to a MIME type and a drawable icon, and formats byte counts for display. A
 * static table keyed by lowercase dotted extension is filled once when the class loads.
 * getFileType takes the text from the name's last dot, looks it up in that table, then asks the
 * platform's MimeTypeMap, and falls back to a shared unknown type. Results come back as FileType
 * instances whose public fields any caller can read. formatFileSize is independent of the table
 * and only turns a byte count into a Bytes, Kb or Mb string.
 */
package com.fennolix.nitroid.helpers;

import android.webkit.MimeTypeMap;

import com.fennolix.droid20.nitroid.R;

import java.util.Hashtable;

/**
 * A plain holder of extension, MIME type and icon resource id; the class also owns the static
 * lookup table and the shared fallback instance used by getFileType.
 */
public class FileType {
    /**
     * Extension as passed to the constructor; table entries write it with the leading dot, as in
     * ".pdf", the fallback instance holds an empty string, and platform-derived results hold the
     * lowercased dotted text cut from the file name.
     */
    public String Extenstion;
    public String Mime;
    /**
     * Drawable resource id from R, normally one of the ICON_ constants below.
     */
    public int Icon;
    /**
     * Shared result for names with no usable extension or with an extension neither the table nor
     * the platform knows; set in the static block and handed out to every such caller.
     */
    protected static FileType mUnknownType = null;
    /**
     * Icon ids are resource references, so several entries may point at one drawable; ICON_TDML
     * and ICON_XLS both use file_xls.
     */
    public static final int ICON_CALENDAR = R.drawable.calendar_msg;
    protected static final int ICON_TDML = R.drawable.file_xls;
    protected static final int ICON_HTML = R.drawable.file_web;
    protected static final int ICON_TEXT = R.drawable.file_text;
    protected static final int ICON_XLS = R.drawable.file_xls;
    protected static final int ICON_DOC = R.drawable.file_doc;
    protected static final int ICON_PDF = R.drawable.file_pdf;
    public static final int ICON_IMAGE = R.drawable.file_image;
    public static final int ICON_CONTACT = R.drawable.file_contact;
    protected static final int ICON_SOUND = R.drawable.file_sound;
    protected static final int ICON_VIDEO = R.drawable.file_video;
    protected static final int ICON_EMAIL = R.drawable.file_email;
    /**
     * Generic icon used for the unknown type, for most binary and archive entries, and for every
     * type the platform resolves.
     */
    protected static final int ICON_FILE = R.drawable.file_file;

    /**
     * Stores its arguments without any checks, so null or undotted extensions are accepted here
     * and only the table's own entries follow the dotted lowercase form.
     */
    public FileType(String extn, String mime, int iconID) {
        Extenstion = extn;
        Mime = mime;
        Icon = iconID;
    }

    /**
     * Must be declared above the static block: static initializers run in textual order, so this
     * table has to exist before the block starts calling put on it. Hashtable also rejects null
     * keys and values, which the literal entries below never supply.
     */
    protected static Hashtable<String, FileType> mMapping = new Hashtable<String, FileType>();

    static {
        // Created first so the fallback exists before any lookup can run; its empty extension
        // marks it as the no-match result.
        mUnknownType = new FileType("", "application/*", ICON_FILE);


        // Entries are added in this order, and Hashtable.put replaces any earlier value under the
        // same key, so when an extension is put twice the later put is what getFileType returns.
        mMapping.clear();
        //nitro technology specific
        mMapping.put(".tdml", new FileType(".tdml", "application/tdml", ICON_TDML));
        //general, other, unknown
        mMapping.put(".evy", new FileType(".evy", "application/envoy", ICON_FILE));
        mMapping.put(".fif", new FileType(".fif", "application/fractals", ICON_FILE));
        mMapping.put(".spl", new FileType(".spl", "application/futuresplash", ICON_FILE));
        mMapping.put(".hta", new FileType(".hta", "application/hta", ICON_FILE));
        mMapping.put(".acx", new FileType(".acx", "application/internet-property-stream", ICON_FILE));
        mMapping.put(".hqx", new FileType(".hqx", "application/mac-binhex40", ICON_FILE));

        //msoffice
        mMapping.put(".doc", new FileType(".doc", "application/msword", ICON_DOC));
        // CSV is grouped with the spreadsheet types for its icon while keeping a text MIME type;
        // the two fields are chosen independently for each entry.
        mMapping.put(".csv", new FileType(".csv", "text/csv", ICON_XLS));

        mMapping.put(".docx", new FileType(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ICON_DOC));
        mMapping.put(".dot", new FileType(".dot", "application/msword", ICON_DOC));
        mMapping.put(".dotx", new FileType(".dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", ICON_DOC));

        // Several unrelated binary extensions share application/octet-stream; each needs its own
        // key because lookups are by extension, not by MIME type.
        mMapping.put(".bin", new FileType(".bin", "application/octet-stream", ICON_FILE));
        mMapping.put(".class", new FileType(".class", "application/octet-stream", ICON_FILE));
        mMapping.put(".dms", new FileType(".dms", "application/octet-stream", ICON_FILE));
        mMapping.put(".exe", new FileType(".exe", "application/octet-stream", ICON_FILE));
        mMapping.put(".lha", new FileType(".lha", "application/octet-stream", ICON_FILE));
        mMapping.put(".lzh", new FileType(".lzh", "application/octet-stream", ICON_FILE));
        mMapping.put(".oda", new FileType(".oda", "application/oda", ICON_FILE));
        mMapping.put(".axs", new FileType(".axs", "application/olescript", ICON_FILE));
        mMapping.put(".pdf", new FileType(".pdf", "application/pdf", ICON_DOC));
        mMapping.put(".prf", new FileType(".prf", "application/pics-rules", ICON_FILE));
        mMapping.put(".p10", new FileType(".p10", "application/pkcs10", ICON_FILE));
        mMapping.put(".crl", new FileType(".crl", "application/pkix-crl", ICON_FILE));
        mMapping.put(".ai", new FileType(".ai", "application/postscript", ICON_FILE));
        mMapping.put(".eps", new FileType(".eps", "application/postscript", ICON_FILE));
        mMapping.put(".ps", new FileType(".ps", "application/postscript", ICON_FILE));
        mMapping.put(".rtf", new FileType(".rtf", "application/rtf", ICON_DOC));
        mMapping.put(".setpay", new FileType(".setpay", "application/set-payment-initiation", ICON_FILE));
        mMapping.put(".setreg", new FileType(".setreg", "application/set-registration-initiation", ICON_FILE));
        //microsoft
        mMapping.put(".xla", new FileType(".xla", "application/vnd.ms-excel", ICON_XLS));
        mMapping.put(".xlc", new FileType(".xlc", "application/vnd.ms-excel", ICON_XLS));
        mMapping.put(".xlm", new FileType(".xlm", "application/vnd.ms-excel", ICON_XLS));
        mMapping.put(".xls", new FileType(".xls", "application/vnd.ms-excel", ICON_XLS));
        mMapping.put(".xlt", new FileType(".xlt", "application/vnd.ms-excel", ICON_XLS));
        mMapping.put(".xlw", new FileType(".xlw", "application/vnd.ms-excel", ICON_XLS));

        mMapping.put(".xlsx", new FileType(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ICON_XLS));
        mMapping.put(".xltx", new FileType(".xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", ICON_XLS));
        mMapping.put(".xlsm", new FileType(".xlsm", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", ICON_XLS));

        mMapping.put(".msg", new FileType(".msg", "application/vnd.ms-outlook", ICON_FILE));
        mMapping.put(".sst", new FileType(".sst", "application/vnd.ms-pkicertstore", ICON_FILE));
        mMapping.put(".cat", new FileType(".cat", "application/vnd.ms-pkiseccat", ICON_FILE));
        mMapping.put(".stl", new FileType(".stl", "application/vnd.ms-pkistl", ICON_FILE));
        mMapping.put(".pot", new FileType(".pot", "application/vnd.ms-powerpoint", ICON_FILE));
        mMapping.put(".potx", new FileType(".potx", "application/vnd.openxmlformats-officedocument.presentationml.template", ICON_FILE));
        mMapping.put(".pps", new FileType(".pps", "application/vnd.ms-powerpoint", ICON_FILE));
        mMapping.put(".ppsx", new FileType(".ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow", ICON_FILE));
        mMapping.put(".ppt", new FileType(".ppt", "application/vnd.ms-powerpoint", ICON_FILE));
        mMapping.put(".pptx", new FileType(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", ICON_FILE));

        mMapping.put(".mpp", new FileType(".mpp", "application/vnd.ms-project", ICON_FILE));
        mMapping.put(".wcm", new FileType(".wcm", "application/vnd.ms-works", ICON_FILE));
        mMapping.put(".wdb", new FileType(".wdb", "application/vnd.ms-works", ICON_FILE));
        mMapping.put(".wks", new FileType(".wks", "application/vnd.ms-works", ICON_FILE));
        mMapping.put(".wps", new FileType(".wps", "application/vnd.ms-works", ICON_FILE));
        mMapping.put(".hlp", new FileType(".hlp", "application/winhlp", ICON_FILE));
        mMapping.put(".bcpio", new FileType(".bcpio", "application/x-bcpio", ICON_FILE));
        mMapping.put(".cdf", new FileType(".cdf", "application/x-cdf", ICON_FILE));
        // Keys are stored in lowercase, and getFileType lowercases the name before the lookup, so
        // "archive.Z" also finds this entry through the key ".z".
        mMapping.put(".z", new FileType(".z", "application/x-compress", ICON_FILE));
        mMapping.put(".tgz", new FileType(".tgz", "application/x-compressed", ICON_FILE));
        mMapping.put(".cpio", new FileType(".cpio", "application/x-cpio", ICON_FILE));
        mMapping.put(".csh", new FileType(".csh", "application/x-csh", ICON_FILE));
        mMapping.put(".dcr", new FileType(".dcr", "application/x-director", ICON_FILE));
        mMapping.put(".dir", new FileType(".dir", "application/x-director", ICON_FILE));
        mMapping.put(".dxr", new FileType(".dxr", "application/x-director", ICON_FILE));
        mMapping.put(".dvi", new FileType(".dvi", "application/x-dvi", ICON_FILE));
        mMapping.put(".gtar", new FileType(".gtar", "application/x-gtar", ICON_FILE));
        mMapping.put(".gz", new FileType(".gz", "application/x-gzip", ICON_FILE));
        mMapping.put(".hdf", new FileType(".hdf", "application/x-hdf", ICON_FILE));
        mMapping.put(".ins", new FileType(".ins", "application/x-internet-signup", ICON_FILE));
        mMapping.put(".isp", new FileType(".isp", "application/x-internet-signup", ICON_FILE));
        mMapping.put(".iii", new FileType(".iii", "application/x-iphone", ICON_FILE));
        mMapping.put(".js", new FileType(".js", "application/x-javascript", ICON_FILE));
        mMapping.put(".latex", new FileType(".latex", "application/x-latex", ICON_FILE));
        mMapping.put(".mdb", new FileType(".mdb", "application/x-msaccess", ICON_FILE));
        mMapping.put(".crd", new FileType(".crd", "application/x-mscardfile", ICON_FILE));
        mMapping.put(".clp", new FileType(".clp", "application/x-msclip", ICON_FILE));
        mMapping.put(".dll", new FileType(".dll", "application/x-msdownload", ICON_FILE));
        mMapping.put(".m13", new FileType(".m13", "application/x-msmediaview", ICON_FILE));
        mMapping.put(".m14", new FileType(".m14", "application/x-msmediaview", ICON_FILE));
        mMapping.put(".mvb", new FileType(".mvb", "application/x-msmediaview", ICON_FILE));
        mMapping.put(".wmf", new FileType(".wmf", "application/x-msmetafile", ICON_FILE));
        mMapping.put(".mny", new FileType(".mny", "application/x-msmoney", ICON_FILE));
        mMapping.put(".pub", new FileType(".pub", "application/x-mspublisher", ICON_FILE));
        mMapping.put(".scd", new FileType(".scd", "application/x-msschedule", ICON_FILE));
        mMapping.put(".trm", new FileType(".trm", "application/x-msterminal", ICON_FILE));
        mMapping.put(".wri", new FileType(".wri", "application/x-mswrite", ICON_FILE));
        mMapping.put(".cdf", new FileType(".cdf", "application/x-netcdf", ICON_FILE));
        mMapping.put(".nc", new FileType(".nc", "application/x-netcdf", ICON_FILE));
        mMapping.put(".pma", new FileType(".pma", "application/x-perfmon", ICON_FILE));
        mMapping.put(".pmc", new FileType(".pmc", "application/x-perfmon", ICON_FILE));
        mMapping.put(".pml", new FileType(".pml", "application/x-perfmon", ICON_FILE));
        mMapping.put(".pmr", new FileType(".pmr", "application/x-perfmon", ICON_FILE));
        mMapping.put(".pmw", new FileType(".pmw", "application/x-perfmon", ICON_FILE));
        mMapping.put(".p12", new FileType(".p12", "application/x-pkcs12", ICON_FILE));
        mMapping.put(".pfx", new FileType(".pfx", "application/x-pkcs12", ICON_FILE));
        mMapping.put(".p7b", new FileType(".p7b", "application/x-pkcs7-certificates", ICON_FILE));
        mMapping.put(".spc", new FileType(".spc", "application/x-pkcs7-certificates", ICON_FILE));
        mMapping.put(".p7r", new FileType(".p7r", "application/x-pkcs7-certreqresp", ICON_FILE));
        mMapping.put(".p7c", new FileType(".p7c", "application/x-pkcs7-mime", ICON_FILE));
        mMapping.put(".p7m", new FileType(".p7m", "application/x-pkcs7-mime", ICON_FILE));
        mMapping.put(".p7s", new FileType(".p7s", "application/x-pkcs7-signature", ICON_FILE));
        mMapping.put(".sh", new FileType(".sh", "application/x-sh", ICON_FILE));
        mMapping.put(".shar", new FileType(".shar", "application/x-shar", ICON_FILE));
        mMapping.put(".swf", new FileType(".swf", "application/x-shockwave-flash", ICON_FILE));
        mMapping.put(".sit", new FileType(".sit", "application/x-stuffit", ICON_FILE));
        mMapping.put(".sv4cpio", new FileType(".sv4cpio", "application/x-sv4cpio", ICON_FILE));
        mMapping.put(".sv4crc", new FileType(".sv4crc", "application/x-sv4crc", ICON_FILE));
        mMapping.put(".tar", new FileType(".tar", "application/x-tar", ICON_FILE));
        mMapping.put(".tcl", new FileType(".tcl", "application/x-tcl", ICON_FILE));
        mMapping.put(".tex", new FileType(".tex", "application/x-tex", ICON_FILE));
        mMapping.put(".texi", new FileType(".texi", "application/x-texinfo", ICON_FILE));
        mMapping.put(".texinfo", new FileType(".texinfo", "application/x-texinfo", ICON_FILE));
        mMapping.put(".roff", new FileType(".roff", "application/x-troff", ICON_FILE));
        mMapping.put(".t", new FileType(".t", "application/x-troff", ICON_FILE));
        mMapping.put(".tr", new FileType(".tr", "application/x-troff", ICON_FILE));
        mMapping.put(".man", new FileType(".man", "application/x-troff-man", ICON_FILE));
        mMapping.put(".me", new FileType(".me", "application/x-troff-me", ICON_FILE));
        mMapping.put(".ms", new FileType(".ms", "application/x-troff-ms", ICON_FILE));
        mMapping.put(".ustar", new FileType(".ustar", "application/x-ustar", ICON_FILE));
        mMapping.put(".src", new FileType(".src", "application/x-wais-source", ICON_FILE));
        mMapping.put(".cer", new FileType(".cer", "application/x-x509-ca-cert", ICON_FILE));
        mMapping.put(".crt", new FileType(".crt", "application/x-x509-ca-cert", ICON_FILE));
        mMapping.put(".der", new FileType(".der", "application/x-x509-ca-cert", ICON_FILE));
        mMapping.put(".pko", new FileType(".pko", "application/ynd.ms-pkipko", ICON_FILE));
        // Archives keep the generic file icon; only document, sheet, media, text, web, contact,
        // calendar and email entries get a specific drawable.
        mMapping.put(".zip", new FileType(".zip", "application/zip", ICON_FILE));
        //audio
        mMapping.put(".ogg", new FileType(".ogg", "audio/ogg", ICON_SOUND));
        mMapping.put(".wma", new FileType(".wma", "audio/x-ms-wma", ICON_SOUND));
        mMapping.put(".au", new FileType(".au", "audio/basic", ICON_SOUND));
        mMapping.put(".snd", new FileType(".snd", "audio/basic", ICON_SOUND));
        mMapping.put(".mid", new FileType(".mid", "audio/mid", ICON_SOUND));
        mMapping.put(".rmi", new FileType(".rmi", "audio/mid", ICON_SOUND));
        // Audio entries all use ICON_SOUND; a type the table lacks but the platform knows, such as
        // another audio format, would get ICON_FILE instead.
        mMapping.put(".mp3", new FileType(".mp3", "audio/mpeg", ICON_SOUND));
        mMapping.put(".aif", new FileType(".aif", "audio/x-aiff", ICON_SOUND));
        mMapping.put(".aifc", new FileType(".aifc", "audio/x-aiff", ICON_SOUND));
        mMapping.put(".aiff", new FileType(".aiff", "audio/x-aiff", ICON_SOUND));
        mMapping.put(".m3u", new FileType(".m3u", "audio/x-mpegurl", ICON_SOUND));
        mMapping.put(".ra", new FileType(".ra", "audio/x-pn-realaudio", ICON_SOUND));
        mMapping.put(".ram", new FileType(".ram", "audio/x-pn-realaudio", ICON_SOUND));
        mMapping.put(".wav", new FileType(".wav", "audio/x-wav", ICON_SOUND));
        mMapping.put(".wmv", new FileType(".wma", "audeo/x-ms-wma", ICON_SOUND));

        //images
        mMapping.put(".bmp", new FileType(".bmp", "image/bmp", ICON_IMAGE));
        mMapping.put(".cod", new FileType(".cod", "image/cis-cod", ICON_IMAGE));
        mMapping.put(".gif", new FileType(".gif", "image/gif", ICON_IMAGE));
        mMapping.put(".ief", new FileType(".ief", "image/ief", ICON_IMAGE));
        // Three spellings of the JPEG extension need three keys, since the lookup is an exact
        // match on the text after the last dot.
        mMapping.put(".jpe", new FileType(".jpe", "image/jpeg", ICON_IMAGE));
        mMapping.put(".jpeg", new FileType(".jpeg", "image/jpeg", ICON_IMAGE));
        mMapping.put(".jpg", new FileType(".jpg", "image/jpeg", ICON_IMAGE));
        mMapping.put(".jfif", new FileType(".jfif", "image/pipeg", ICON_IMAGE));

        mMapping.put(".svg", new FileType(".svg", "image/svg+xml", ICON_IMAGE));

        mMapping.put(".png", new FileType(".png", "image/png", ICON_IMAGE));

        mMapping.put(".tif", new FileType(".tif", "image/tiff", ICON_IMAGE));
        mMapping.put(".tiff", new FileType(".tiff", "image/tiff", ICON_IMAGE));
        mMapping.put(".ras", new FileType(".ras", "image/x-cmu-raster", ICON_IMAGE));
        mMapping.put(".cmx", new FileType(".cmx", "image/x-cmx", ICON_IMAGE));
        mMapping.put(".ico", new FileType(".ico", "image/x-icon", ICON_IMAGE));
        mMapping.put(".pnm", new FileType(".pnm", "image/x-portable-anymap", ICON_IMAGE));
        mMapping.put(".pbm", new FileType(".pbm", "image/x-portable-bitmap", ICON_IMAGE));
        mMapping.put(".pgm", new FileType(".pgm", "image/x-portable-graymap", ICON_IMAGE));
        mMapping.put(".ppm", new FileType(".ppm", "image/x-portable-pixmap", ICON_IMAGE));
        mMapping.put(".rgb", new FileType(".rgb", "image/x-rgb", ICON_IMAGE));
        mMapping.put(".xbm", new FileType(".xbm", "image/x-xbitmap", ICON_IMAGE));
        mMapping.put(".xpm", new FileType(".xpm", "image/x-xpixmap", ICON_IMAGE));
        mMapping.put(".xwd", new FileType(".xwd", "image/x-xwindowdump", ICON_IMAGE));
        //messaging
        mMapping.put(".mht", new FileType(".mht", "message/rfc822", ICON_FILE));
        mMapping.put(".mhtml", new FileType(".mhtml", "message/rfc822", ICON_FILE));
        mMapping.put(".nws", new FileType(".nws", "message/rfc822", ICON_FILE));
        //text
        mMapping.put(".css", new FileType(".css", "text/css", ICON_TEXT));
        mMapping.put(".323", new FileType(".323", "text/h323", ICON_TEXT));
        // HTML-family entries use ICON_HTML rather than ICON_TEXT, so the icon tells web pages
        // apart from plain text even though both are text MIME types.
        mMapping.put(".htm", new FileType(".htm", "text/html", ICON_HTML));
        mMapping.put(".html", new FileType(".html", "text/html", ICON_HTML));
        mMapping.put(".stm", new FileType(".stm", "text/html", ICON_HTML));
        mMapping.put(".uls", new FileType(".uls", "text/iuls", ICON_TEXT));
        mMapping.put(".bas", new FileType(".bas", "text/plain", ICON_TEXT));
        mMapping.put(".c", new FileType(".c", "text/plain", ICON_TEXT));
        mMapping.put(".h", new FileType(".h", "text/plain", ICON_TEXT));
        mMapping.put(".txt", new FileType(".txt", "text/plain", ICON_TEXT));
        mMapping.put(".log", new FileType(".log", "text/plain", ICON_TEXT));
        mMapping.put(".rtx", new FileType(".rtx", "text/richtext", ICON_TEXT));
        mMapping.put(".sct", new FileType(".sct", "text/scriptlet", ICON_TEXT));
        mMapping.put(".tsv", new FileType(".tsv", "text/tab-separated-values", ICON_TEXT));
        mMapping.put(".htt", new FileType(".htt", "text/webviewhtml", ICON_HTML));
        mMapping.put(".htc", new FileType(".htc", "text/x-component", ICON_TEXT));
        mMapping.put(".etx", new FileType(".etx", "text/x-setext", ICON_TEXT));
        // Contact and calendar entries use the public icon constants, which are visible outside
        // this class, unlike the protected ones.
        mMapping.put(".vcf", new FileType(".vcf", "text/x-vcard", ICON_CONTACT));
        mMapping.put(".ics", new FileType(".ics", "text/calendar", ICON_CALENDAR));
        // The key is what a lookup matches, so a name ending in ".vcs" returns this object even
        // though its own Extenstion field holds ".ics".
        mMapping.put(".vcs", new FileType(".ics", "text/calendar", ICON_CALENDAR));
        //video
        mMapping.put(".ogv", new FileType(".ogv", "video/ogg", ICON_VIDEO));
        mMapping.put(".3gp", new FileType(".3gp", "video/3gpp", ICON_VIDEO));
        mMapping.put(".mp2", new FileType(".mp2", "video/mpeg", ICON_VIDEO));
        // Video entries all use ICON_VIDEO; the MIME string differs by container, such as
        // video/mp4 here and video/mpeg for the MPEG extensions.
        mMapping.put(".mp4", new FileType(".mp4", "video/mp4", ICON_VIDEO));

        mMapping.put(".mpa", new FileType(".mpa", "video/mpeg", ICON_VIDEO));
        mMapping.put(".mpe", new FileType(".mpe", "video/mpeg", ICON_VIDEO));
        mMapping.put(".mpeg", new FileType(".mpeg", "video/mpeg", ICON_VIDEO));
        mMapping.put(".mpg", new FileType(".mpg", "video/mpeg", ICON_VIDEO));
        mMapping.put(".mpv2", new FileType(".mpv2", "video/mpeg", ICON_VIDEO));
        mMapping.put(".mov", new FileType(".mov", "video/quicktime", ICON_VIDEO));
        mMapping.put(".qt", new FileType(".qt", "video/quicktime", ICON_VIDEO));
        mMapping.put(".lsf", new FileType(".lsf", "video/x-la-asf", ICON_VIDEO));
        mMapping.put(".lsx", new FileType(".lsx", "video/x-la-asf", ICON_VIDEO));
        mMapping.put(".asf", new FileType(".asf", "video/x-ms-asf", ICON_VIDEO));
        mMapping.put(".asr", new FileType(".asr", "video/x-ms-asf", ICON_VIDEO));
        mMapping.put(".asx", new FileType(".asx", "video/x-ms-asf", ICON_VIDEO));
        mMapping.put(".avi", new FileType(".avi", "video/x-msvideo", ICON_VIDEO));
        mMapping.put(".movie", new FileType(".movie", "video/x-sgi-movie", ICON_VIDEO));

        mMapping.put(".wmv", new FileType(".wmv", "video/x-ms-wmv", ICON_VIDEO));


        mMapping.put(".3gp", new FileType(".3gp", "video/3gpp", ICON_VIDEO));

        //vrml
        mMapping.put(".flr", new FileType(".flr", "x-world/x-vrml", ICON_FILE));
        mMapping.put(".vrml", new FileType(".vrml", "x-world/x-vrml", ICON_FILE));
        mMapping.put(".wrl", new FileType(".wrl", "x-world/x-vrml", ICON_FILE));
        mMapping.put(".wrz", new FileType(".wrz", "x-world/x-vrml", ICON_FILE));
        mMapping.put(".xaf", new FileType(".xaf", "x-world/x-vrml", ICON_FILE));

        // Unlike the other message/rfc822 entries, which show the generic icon, .eml files get the
        // email icon.
        mMapping.put(".eml", new FileType(".eml", "message/rfc822", ICON_EMAIL));
    }


    /**
     * Returns null only for a null name. For "Report.PDF" the last dot is at index 6, the
     * lowercased substring is ".pdf", and the table returns the PDF entry with ICON_DOC. Table
     * hits and the unknown type are shared instances, so changing their fields affects every later
     * lookup; types resolved by the platform are built fresh on each call and are never added to
     * the table.
     */
    public static FileType getFileType(String fname) {
        FileType ft = null;
        if (fname == null)
            return null;

        // The last dot is used, so "backup.tar.gz" yields ".gz" and finds the gzip entry, not the
        // tar one.
        int idot = fname.lastIndexOf('.');
        // A result of -1 means there is no dot at all; 0 means the only dot starts the name, as in
        // ".profile". Both are treated as having no extension and get the shared unknown type.
        if (idot <= 0) {
            ft = mUnknownType;
        } else {
            // The lowercasing happens before the cut, so the key keeps its leading dot and matches
            // the table's ".ext" form; idot was measured on the original name.
            String ext = fname.toLowerCase().substring(idot);
            ft = mMapping.get(ext);

            // Only a table miss reaches the platform lookup, so a table entry always takes
            // precedence over what MimeTypeMap would report for the same extension.
            if (ft == null)
            {
                //not in the table, ask android whether it knows the extension
                String mt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
                // When the platform has no type for the extension, the caller gets the shared
                // unknown type rather than null, so only a null file name ever produces a null
                // result.
                if (StoopidHelpers.isNullOrEmpty(mt))
                {
                    ft = mUnknownType;
                }
                else
                {
                    // A platform-known type gets the generic icon because no icon mapping exists
                    // outside the table; the object is created per call and not cached.
                    ft = new FileType(ext, mt, ICON_FILE);
                }
            }
        }

        return ft;
    }

    /**
     * Uses binary units, where one Kb is 1024 bytes and one Mb is 1048576 bytes. Values at or
     * under 1024, including zero and negative counts, print as whole bytes, such as "1024 Bytes"
     * or "0 Bytes".
     */
    public static String formatFileSize(long fs)
    {
        // The test is strictly greater, so exactly 1048576 bytes falls through to the Kb branch
        // and prints "1024.00 Kb"; 1572864 bytes prints "1.50 Mb".
        if (fs > 1024 * 1024)
            return String.format("%4.2f Mb",((double)fs / (1024.0 * 1024.0)));

    	// Covers 1025 through 1048576 bytes; 1536 bytes prints "1.50 Kb". String.format uses the
    	// default locale, so the decimal separator may be a comma on some devices.
    	if (fs > 1024)
            return String.format("%4.2f Kb",((double)fs / (1024.0)));
        else
            return String.format("%d Bytes",fs);
    }
}
