package com.i2.srm.eis.tapi;

/**
 * Not every property could be translated.
 */
public class NotAllPropertiesTranslateException extends TranslationException
{
}
