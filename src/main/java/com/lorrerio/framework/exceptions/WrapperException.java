package com.lorrerio.framework.exceptions;

import java.util.List;

/**
 * This class wraps multiple exceptions. The exceptions supplied to the constructor of
 * this class can be retrieved using the <code>getRelatedExceptions</code> method.
 * 
 */
public class WrapperException extends LorrerioException 
{
    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show through
     * getRelatedExceptions; it may be null.
     */
    private List<LorrerioException> relatedExcList = null;
    
    public WrapperException(int excContextId, List<LorrerioException> excList, Object... excContextParams) 
    {
        super(excContextId, excContextParams);
        this.relatedExcList = excList;
    }
    
    
    public List<LorrerioException> getRelatedExceptions() 
    {
        return relatedExcList;
    }
}
