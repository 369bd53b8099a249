package com.lorrerio.clemenza.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class I18NHelperTest {

    @Test
    void readsSupportedLocalesAndFallsBackToDefault() throws Exception {
        I18NHelper helper = I18NHelper.getInstance();
        assertEquals(List.of(Locale.US), I18NHelper.getSupportedLocales());
        // the header of I18NHelper.main names no supported locale
        Locale locale = helper.getClientLocale("de-DE;q=0.8,fr-FR,it-IT;q=0.5,es-ES;q=0.3");
        assertEquals(Locale.US, locale);
        assertEquals(Locale.US, I18NHelper.getClientLocale());
        assertNotNull(I18NHelper.getFileAsInputStream("MessageTemplateFiles.xml", locale));
    }

    @Test
    void readsTheWeightOfASupportedLocale() {
        assertEquals(Locale.US, I18NHelper.getInstance().getClientLocale("en-US;q=0.8,fr-FR"));
    }

    @Test
    void eachRequestThreadKeepsItsOwnClientLocale() throws Exception {
        I18NHelper.getInstance().getClientLocale("en-US");
        Thread other = new Thread(() -> I18NHelper.getInstance().setClientLocale(Locale.FRANCE));
        other.start();
        other.join();
        assertEquals(Locale.US, I18NHelper.getClientLocale());
    }

    @Test
    void fallsBackToDefaultForAnEmptyOrBareLanguageHeader() {
        assertEquals(Locale.US, I18NHelper.getInstance().getClientLocale(""));
        assertEquals(Locale.US, I18NHelper.getInstance().getClientLocale("de;q=0.8,fr-FR"));
    }
}
