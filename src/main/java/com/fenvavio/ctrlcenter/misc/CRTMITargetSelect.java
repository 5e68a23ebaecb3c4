/*
 * Target-select command whose text puts no space between token and operation and omits empty
 * options or parameters rather than leaving a double space; the line ends in a newline.
 */
package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;

public class CRTMITargetSelect extends MITargetSelect { 

    public CRTMITargetSelect(String type, String[] params) {
        super(type, params);
    }

    // Builds the command as token, operation, options and parameters, separated by spaces.
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(getToken() + getOperation());
        String s = optionsToString();
        if (s.length() > 0) {
            buffer.append(' ').append(s);
        }
        s = parametersToString();
        if (s.length() > 0) {
            buffer.append(' ').append(s);
        }
        buffer.append('\n');
        
        return buffer.toString();
    }

}
