/*
 * Measures and empties the app's internal cache folder and, when present, the external one. Size
 * is the sum of all file lengths, formatted with one decimal in the largest unit that keeps the
 * value under 1024.
 */
package com.zalvera.supplier.utils

import android.content.Context
import java.io.File
import java.util.Locale

object CacheUtil {

    /**
     * Size of the app's internal and external cache folders, e.g. "1.2MB"
     */
    fun getTotalCacheSize(context: Context): String {
        // walk() goes through subfolders too; only files are counted, so folders add nothing.
        val size = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        return formatSize(size)
    }

    /**
     * Deletes everything inside the cache folders, keeping the folders
     */
    fun clearAllCache(context: Context) {
        // listFiles() gives null for an unreadable folder, which is then skipped.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun formatSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = size.toDouble()
        var unit = 0
        // Example: 1,258,291 bytes gives 1228.8 KB, then 1.2, so "1.2MB"; GB is the last unit.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Under 1024 bytes the exact count is printed, such as "512B"; Locale.US keeps the decimal
        // separator a dot.
        return if (unit == 0) "${size}B" else String.format(Locale.US, "%.1f%s", value, units[unit])
    }
}
