/*
 * Stand-in for each native library of the media engine that nothing here calls:
 * GStreamer 0.10 and its plugins, the engine maker's audio and video plugins,
 * libiconv, libintl, libbind, libxml2, liborc and libnice. It is empty.
 */
