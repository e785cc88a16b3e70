/*
 * Empty model class that carries no fields, so no JSON values map onto it.
 */
package com.valdedex.masjidku.model.foursquare;

public class Contact {
}
