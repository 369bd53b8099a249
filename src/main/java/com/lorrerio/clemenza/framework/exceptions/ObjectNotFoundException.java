/*
 * User-facing exception for a lookup that found nothing, optionally tagged with the ObjectType
 * that was sought. Every constructor hands its arguments to the UserException base class. The two
 * constructors that take an ObjectType first delegate to a sibling constructor and then store the
 * type. Otherwise the type stays null unless setObjectType is called.
 */
package com.lorrerio.clemenza.framework.exceptions;

import com.lorrerio.clemenza.framework.commonobjects.ObjectType;
import com.lorrerio.framework.exceptions.ExcContextInfo;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.ParentExceptionInfo;
import com.lorrerio.framework.exceptions.UserException;

import java.util.List;

public class ObjectNotFoundException extends UserException {
    
    public ObjectType objectType;
    
    public void setObjectType(ObjectType objectType){
            this.objectType = objectType;
    }
    
    public ObjectType getObjectType(){
            return objectType;
    }

    public ObjectNotFoundException(int excId,ExceptionLevel level,
    		List<ExcContextInfo> contextList,
    		List<ParentExceptionInfo> causes) {
    	// Level, context list and causes are packed together into the parameter array rather than
    	// passed as separate arguments.
    	super(excId, new Object[]{level,contextList,causes});
	}
    public ObjectNotFoundException(String message, Throwable rootCause,
			ExceptionLevel excLevel, int excContextId,Object... excContextParams) {
		super(message, rootCause, excLevel, excContextId, excContextParams);
	}

	public ObjectNotFoundException(String message, Throwable rootCause,
			int excContextId,Object... excContextParams) {
		super(message, rootCause, excContextId,excContextParams);
	}

	public ObjectNotFoundException(Throwable rootCause, int excContextId,Object... excContextParams) {
		super(rootCause, excContextId,excContextParams);
	}

	public ObjectNotFoundException(String message, int excContextId,Object... excContextParams) {
		super(message, excContextId,excContextParams);
	}

	public ObjectNotFoundException(String message, ObjectType objType,
			int excContextId,Object... excContextParams) {
		// Chains to the message-only constructor, so objectType is set only after the base class
		// has been built.
		this(message,excContextId,excContextParams);
		this.objectType = objType;
	}

	public ObjectNotFoundException(Throwable rootCause, ObjectType objType,
			int excContextId,Object... excContextParams) {
		this(rootCause,excContextId,excContextParams);
		this.objectType = objType;
	}

	public ObjectNotFoundException(int excContextId,Object... excContextParams) {
		super(excContextId,excContextParams);
	}
}
