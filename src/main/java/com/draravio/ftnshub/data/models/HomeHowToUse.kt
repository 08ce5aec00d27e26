/*
 * Home view entry with no fields, so only its type sets it apart.
 */
package com.draravio.ftnshub.data.models

class HomeHowToUse() : HomeViews()
