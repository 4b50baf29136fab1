/*
 * Empty subclass of AndroidX FileProvider; every behavior comes from the library class.
 */
package com.jaldevex.install

class XwFileProvider : androidx.core.content.FileProvider() {
}
