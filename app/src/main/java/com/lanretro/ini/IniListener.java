package com.lanretro.ini;

/**
 * Told by IniReader about each parsed section it accepts.
 */
public interface IniListener {
    boolean accepts(IniSection entry);

    void onSection(SectionList context, IniSection entry);
}
