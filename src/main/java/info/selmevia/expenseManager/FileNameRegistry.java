/*
 * Holds a fixed, process-wide set of file names used as a lookup where only the key matters and
 * every value is true. loadFileNames fills the shared table once: for each year from 2019 to 2025
 * it adds the same 39 names of the form year_suffix.json, then six names without a year, 279
 * entries in all. A call that finds the table already non-empty changes nothing, so callers can
 * invoke it before every lookup.
 */
package info.selmevia.expenseManager;

import java.util.Hashtable;

// Class to hold the list of all file names
public class FileNameRegistry {
    /**
     * Public and mutable, so any code can read, add to or replace it. Every value is true, so
     * containsKey and get() != null give the same answer; unboxing get() for a missing name to
     * boolean would throw, and a Hashtable rejects a null key with NullPointerException.
     */
    public static Hashtable<String, Boolean> files = new Hashtable<>();

    /**
     * Must run before the table is queried, since the field starts empty. The check and fill are
     * not atomic, but two concurrent fills only put the same keys with the same value.
     */
    public static void loadFileNames() {
        // Restores the table if outside code set the public field to null.
        if (files == null) files = new Hashtable<>();
        // After the first fill, every later call returns at once; a single entry added elsewhere
        // beforehand would block the whole fill.
        if (files.size() == 0) {
            // Each year block lists the same suffixes in the same order, and nothing here derives
            // names from the year, so a new year needs all 39 names written out with its own
            // prefix. Example: a lookup of "2019_be.json" finds true, while "2018_be.json" finds
            // no entry and get returns null.
            files.put("2019_at.json", true);// austria
            files.put("2019_au_atc.json", true);
            files.put("2019_au_nt.json", true);
            files.put("2019_au_nws.json", true);
            files.put("2019_au_ql.json", true);
            files.put("2019_au_sa.json", true);
            files.put("2019_au_tas.json", true);
            files.put("2019_au_vic.json", true);
            files.put("2019_au_wa.json", true);
            files.put("2019_be.json", true);
            files.put("2019_ca.json", true);
            files.put("2019_cn.json", true);
            files.put("2019_de.json", true);
            files.put("2019_dk.json", true);
            files.put("2019_es.json", true);
            files.put("2019_fi.json", true);
            files.put("2019_fr.json", true);
            files.put("2019_hk.json", true);// hong kong
            files.put("2019_in.json", true);
            files.put("2019_ir.json", true);
            files.put("2019_it.json", true);
            files.put("2019_jp.json", true);
            files.put("2019_kr.json", true);
            files.put("2019_ma.json", true);
            files.put("2019_my.json", true);
            files.put("2019_nl.json", true);
            files.put("2019_no.json", true);
            files.put("2019_nz.json", true);
            files.put("2019_ph.json", true);
            files.put("2019_ru.json", true);
            files.put("2019_se.json", true);
            files.put("2019_sg.json", true);
            files.put("2019_th.json", true);
            files.put("2019_tw.json", true);
            // The three numbered variants are distinct keys, so each one must be listed.
            files.put("2019_uk1.json", true);
            files.put("2019_uk2.json", true);
            files.put("2019_uk3.json", true);
            files.put("2019_us.json", true);
            files.put("2019_za.json", true);

            // Same 39 suffixes as the 2019 block with the prefix 2020; keys differ only by year,
            // so no block overwrites another.
            files.put("2020_at.json", true);// austria
            files.put("2020_au_atc.json", true);
            files.put("2020_au_nt.json", true);
            files.put("2020_au_nws.json", true);
            files.put("2020_au_ql.json", true);
            files.put("2020_au_sa.json", true);
            files.put("2020_au_tas.json", true);
            files.put("2020_au_vic.json", true);
            files.put("2020_au_wa.json", true);
            files.put("2020_be.json", true);
            files.put("2020_ca.json", true);
            files.put("2020_cn.json", true);
            files.put("2020_de.json", true);
            files.put("2020_dk.json", true);
            files.put("2020_es.json", true);
            files.put("2020_fi.json", true);
            files.put("2020_fr.json", true);
            files.put("2020_hk.json", true);// hong kong
            files.put("2020_in.json", true);
            files.put("2020_ir.json", true);
            files.put("2020_it.json", true);
            files.put("2020_jp.json", true);
            files.put("2020_kr.json", true);
            files.put("2020_ma.json", true);
            files.put("2020_my.json", true);
            files.put("2020_nl.json", true);
            files.put("2020_no.json", true);
            files.put("2020_nz.json", true);
            files.put("2020_ph.json", true);
            files.put("2020_ru.json", true);
            files.put("2020_se.json", true);
            files.put("2020_sg.json", true);
            files.put("2020_th.json", true);
            files.put("2020_tw.json", true);
            files.put("2020_uk1.json", true);
            files.put("2020_uk2.json", true);
            files.put("2020_uk3.json", true);
            files.put("2020_us.json", true);
            files.put("2020_za.json", true);

            files.put("2021_at.json", true);// austria
            files.put("2021_au_atc.json", true);
            files.put("2021_au_nt.json", true);
            files.put("2021_au_nws.json", true);
            files.put("2021_au_ql.json", true);
            files.put("2021_au_sa.json", true);
            files.put("2021_au_tas.json", true);
            files.put("2021_au_vic.json", true);
            files.put("2021_au_wa.json", true);
            files.put("2021_be.json", true);
            files.put("2021_ca.json", true);
            files.put("2021_cn.json", true);
            files.put("2021_de.json", true);
            files.put("2021_dk.json", true);
            files.put("2021_es.json", true);
            files.put("2021_fi.json", true);
            files.put("2021_fr.json", true);
            files.put("2021_hk.json", true);// hong kong
            files.put("2021_in.json", true);
            files.put("2021_ir.json", true);
            files.put("2021_it.json", true);
            files.put("2021_jp.json", true);
            files.put("2021_kr.json", true);
            files.put("2021_ma.json", true);
            files.put("2021_my.json", true);
            files.put("2021_nl.json", true);
            files.put("2021_no.json", true);
            files.put("2021_nz.json", true);
            files.put("2021_ph.json", true);
            files.put("2021_ru.json", true);
            files.put("2021_se.json", true);
            files.put("2021_sg.json", true);
            files.put("2021_th.json", true);
            files.put("2021_tw.json", true);
            files.put("2021_uk1.json", true);
            files.put("2021_uk2.json", true);
            files.put("2021_uk3.json", true);
            files.put("2021_us.json", true);
            files.put("2021_za.json", true);

            files.put("2022_at.json", true);// austria
            files.put("2022_au_atc.json", true);
            files.put("2022_au_nt.json", true);
            files.put("2022_au_nws.json", true);
            files.put("2022_au_ql.json", true);
            files.put("2022_au_sa.json", true);
            files.put("2022_au_tas.json", true);
            files.put("2022_au_vic.json", true);
            files.put("2022_au_wa.json", true);
            files.put("2022_be.json", true);
            files.put("2022_ca.json", true);
            files.put("2022_cn.json", true);
            files.put("2022_de.json", true);
            files.put("2022_dk.json", true);
            files.put("2022_es.json", true);
            files.put("2022_fi.json", true);
            files.put("2022_fr.json", true);
            files.put("2022_hk.json", true);// hong kong
            files.put("2022_in.json", true);
            files.put("2022_ir.json", true);
            files.put("2022_it.json", true);
            files.put("2022_jp.json", true);
            files.put("2022_kr.json", true);
            files.put("2022_ma.json", true);
            files.put("2022_my.json", true);
            files.put("2022_nl.json", true);
            files.put("2022_no.json", true);
            files.put("2022_nz.json", true);
            files.put("2022_ph.json", true);
            files.put("2022_ru.json", true);
            files.put("2022_se.json", true);
            files.put("2022_sg.json", true);
            files.put("2022_th.json", true);
            files.put("2022_tw.json", true);
            files.put("2022_uk1.json", true);
            files.put("2022_uk2.json", true);
            files.put("2022_uk3.json", true);
            files.put("2022_us.json", true);
            files.put("2022_za.json", true);

            files.put("2023_at.json", true);// austria
            files.put("2023_au_atc.json", true);
            files.put("2023_au_nt.json", true);
            files.put("2023_au_nws.json", true);
            files.put("2023_au_ql.json", true);
            files.put("2023_au_sa.json", true);
            files.put("2023_au_tas.json", true);
            files.put("2023_au_vic.json", true);
            files.put("2023_au_wa.json", true);
            files.put("2023_be.json", true);
            files.put("2023_ca.json", true);
            files.put("2023_cn.json", true);
            files.put("2023_de.json", true);
            files.put("2023_dk.json", true);
            files.put("2023_es.json", true);
            files.put("2023_fi.json", true);
            files.put("2023_fr.json", true);
            files.put("2023_hk.json", true);// hong kong
            files.put("2023_in.json", true);
            files.put("2023_ir.json", true);
            files.put("2023_it.json", true);
            files.put("2023_jp.json", true);
            files.put("2023_kr.json", true);
            files.put("2023_ma.json", true);
            files.put("2023_my.json", true);
            files.put("2023_nl.json", true);
            files.put("2023_no.json", true);
            files.put("2023_nz.json", true);
            files.put("2023_ph.json", true);
            files.put("2023_ru.json", true);
            files.put("2023_se.json", true);
            files.put("2023_sg.json", true);
            files.put("2023_th.json", true);
            files.put("2023_tw.json", true);
            files.put("2023_uk1.json", true);
            files.put("2023_uk2.json", true);
            files.put("2023_uk3.json", true);
            files.put("2023_us.json", true);
            files.put("2023_za.json", true);

            files.put("2024_at.json", true);// austria
            files.put("2024_au_atc.json", true);
            files.put("2024_au_nt.json", true);
            files.put("2024_au_nws.json", true);
            files.put("2024_au_ql.json", true);
            files.put("2024_au_sa.json", true);
            files.put("2024_au_tas.json", true);
            files.put("2024_au_vic.json", true);
            files.put("2024_au_wa.json", true);
            files.put("2024_be.json", true);
            files.put("2024_ca.json", true);
            files.put("2024_cn.json", true);
            files.put("2024_de.json", true);
            files.put("2024_dk.json", true);
            files.put("2024_es.json", true);
            files.put("2024_fi.json", true);
            files.put("2024_fr.json", true);
            files.put("2024_hk.json", true);// hong kong
            files.put("2024_in.json", true);
            files.put("2024_ir.json", true);
            files.put("2024_it.json", true);
            files.put("2024_jp.json", true);
            files.put("2024_kr.json", true);
            files.put("2024_ma.json", true);
            files.put("2024_my.json", true);
            files.put("2024_nl.json", true);
            files.put("2024_no.json", true);
            files.put("2024_nz.json", true);
            files.put("2024_ph.json", true);
            files.put("2024_ru.json", true);
            files.put("2024_se.json", true);
            files.put("2024_sg.json", true);
            files.put("2024_th.json", true);
            files.put("2024_tw.json", true);
            files.put("2024_uk1.json", true);
            files.put("2024_uk2.json", true);
            files.put("2024_uk3.json", true);
            files.put("2024_us.json", true);
            files.put("2024_za.json", true);

            // Last year block; a lookup for any later year finds nothing until a block for it is
            // added.
            files.put("2025_at.json", true);// austria
            files.put("2025_au_atc.json", true);
            files.put("2025_au_nt.json", true);
            files.put("2025_au_nws.json", true);
            files.put("2025_au_ql.json", true);
            files.put("2025_au_sa.json", true);
            files.put("2025_au_tas.json", true);
            files.put("2025_au_vic.json", true);
            files.put("2025_au_wa.json", true);
            files.put("2025_be.json", true);
            files.put("2025_ca.json", true);
            files.put("2025_cn.json", true);
            files.put("2025_de.json", true);
            files.put("2025_dk.json", true);
            files.put("2025_es.json", true);
            files.put("2025_fi.json", true);
            files.put("2025_fr.json", true);
            files.put("2025_hk.json", true);// hong kong
            files.put("2025_in.json", true);
            files.put("2025_ir.json", true);
            files.put("2025_it.json", true);
            files.put("2025_jp.json", true);
            files.put("2025_kr.json", true);
            files.put("2025_ma.json", true);
            files.put("2025_my.json", true);
            files.put("2025_nl.json", true);
            files.put("2025_no.json", true);
            files.put("2025_nz.json", true);
            files.put("2025_ph.json", true);
            files.put("2025_ru.json", true);
            files.put("2025_se.json", true);
            files.put("2025_sg.json", true);
            files.put("2025_th.json", true);
            files.put("2025_tw.json", true);
            files.put("2025_uk1.json", true);
            files.put("2025_uk2.json", true);
            files.put("2025_uk3.json", true);
            files.put("2025_us.json", true);
            files.put("2025_za.json", true);

            // Six names without a year prefix, listed once rather than per year; with the 273
            // year-based names they make 279 keys.
            files.put("license.txt", true);
            files.put("location.json", true);
            files.put("simp.txt", true);
            files.put("simplified.txt", true);
            files.put("trad.txt", true);
            files.put("traditional.txt", true);
        }
    }
}
