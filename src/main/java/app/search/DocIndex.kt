package app.search

import android.content.Context
import crypto.AppEncryption

/**
 * The index of found-tag documents kept on the device, with the codecs its entries are written
 * with: the query through queryCodec, the document json through jsonCodec and its text through
 * textCodec.
 */
class DocIndex(val context: Context, val codecs: DocIndexCodecs) {

    interface DocIndexCodecs {
        val textCodec: AppEncryption?
        val jsonCodec: AppEncryption?
        val queryCodec: AppEncryption?
    }
}
