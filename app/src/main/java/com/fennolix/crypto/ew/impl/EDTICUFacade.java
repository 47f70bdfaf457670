/*
 * Counts user-perceived characters with a character BreakIterator, so a base letter plus a
 * combining mark or a surrogate pair counts as one. Null counts as 0. The constructor registers
 * the instance in HandlerRegistry.
 */
package com.fennolix.crypto.ew.impl;

import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.ICUFacade;

import java.text.BreakIterator;

/**
 * Facade implementation, using java.text.BreakIterator.
 */
public class EDTICUFacade implements ICUFacade {

    /**
     * Constructor
     */
    public EDTICUFacade() {
        
        HandlerRegistry.setHandler(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public HandlerType getType() {
        return TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyHandlersChanged() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLength(String aString) {
        if (aString == null) {
            return 0;
        }
        
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        
        iterator.setText(aString);
        
        int count = 0;
        
        // Each boundary after the start ends one character. For an empty string the first next()
        // returns DONE, so the count is 0.
        while (iterator.next() != BreakIterator.DONE) {
            
            count++;
            
        }
        
        return count;
    }

}
