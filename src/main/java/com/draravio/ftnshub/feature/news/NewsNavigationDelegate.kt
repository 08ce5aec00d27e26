/*
 * Lets other code switch the news pager to a page by index.
 */
package com.draravio.ftnshub.feature.news

interface NewsNavigationDelegate {
    fun navigateToTab(position: Int)
}
