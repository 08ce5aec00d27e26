package com.draravio.ftnshub.data.models

import java.io.File

object FileSearch {
    /**
     * @return An array of all the directory paths in the given directory.
     */
    fun getDirectoryPaths(directory: String): ArrayList<String> {
        val pathArray: ArrayList<String> = ArrayList()
        val file = File(directory)
        // listFiles() returns null for a missing path, a non-directory or an I/O error, which
        // lists nothing. Only direct children are listed, in no guaranteed order.
        val listfiles = file.listFiles() ?: emptyArray()
        for (i in listfiles.indices) {
            if (listfiles[i].isDirectory) {
                pathArray.add(listfiles[i].absolutePath)
            }
        }
        return pathArray
    }

    /**
     * @return An array of all files paths in the given directory
     */
    fun getFilePaths(directory: String): ArrayList<String> {
        val pathArray: ArrayList<String> = ArrayList()
        val file = File(directory)
        // Same null behaviour as above. Subdirectories are skipped, not searched.
        val listfiles = file.listFiles() ?: emptyArray()
        for (i in listfiles.indices) {
            if (listfiles[i].isFile) {
                pathArray.add(listfiles[i].absolutePath)
            }
        }
        return pathArray
    }
}
