package com.blogspot.tornezo.commons.filters.headers;

import java.util.Date;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

/**
 * Variable resolver for JSP EL
 */
public class VariableResolverImpl implements VariableResolver {

    /**
     * Variable name which will resolve to current date
     */
    private static final String VARIABLE_NOW = "now";

    /**
     * Resolve JSP EL variables
     *
     * @param variable Name of a variable to resolve
     * @return Value for a variable name, or "null" when name cannot be resolved
     * @throws ELException
     */
    public Object resolveVariable(String variable) throws ELException {
        // "now" is the only known name. A new Date is created per call, giving the time of that
        // evaluation.
        if (VARIABLE_NOW.equals(variable)) {
            return new Date();
        }

        // Every other variable name resolves to null.
        return null;
    }
}
