/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdedex.masjidku.favorite;

public class KegiatanFavoritHelper
{
}
