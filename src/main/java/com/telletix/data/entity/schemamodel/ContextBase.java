package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaError;
import com.telletix.data.entity.SchemaErrorSeverity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for contexts that collect schema errors.
 * 
 */
public abstract class ContextBase {

    /**
     * Errors are kept in the order added. getErrors returns a read-only view, so it also shows
     * errors added after the call.
     */
    private List<SchemaError> errors = new ArrayList<SchemaError>();
    
    public List<SchemaError> getErrors() {
        return Collections.unmodifiableList(errors);
    }
    
    
    /**
     * Adds an error to the result.
     * @param errorCode Error code of the error
     * @param severity Severity of the error
     * @param lineNumber Line number of the error within the source text
     * @param linePosition Line position of the error within the source text and line
     * @param message Error message
     */
    void AddError( ErrorCode errorCode,
		 SchemaErrorSeverity severity,
		 int lineNumber, 
		 int linePosition, 
		 String message )
     {
	     // Uses the caller's line and position but the context's own source location.
	     AddError(errorCode, severity, GetSourceLocation(), lineNumber, linePosition, message);
    }
    /**
     * Adds an error at the current position.
     * @param errorCode Error code of the error
     * @param severity Severity of the error
     * @param message Error message
     */
    public void AddError(ErrorCode errorCode, SchemaErrorSeverity severity, String message)
    {
        // The base GetPositionInfo gives 0,0; a subclass may override it to give the current
        // reader position.
        Position pos = GetPositionInfo();
        AddError(errorCode, severity, GetSourceLocation(), pos.line, pos.column, message);
    }
    /**
     * Add error with exception
     * @param errorCode Error code of the error
     * @param severity Severity of the error
     * @param sourceLocation Source location
     * @param lineNumber Line number of the error within the source text
     * @param linePosition Line position of the error within the source text and line
     * @param message Error processing object
     */
    void AddError(ErrorCode errorCode, SchemaErrorSeverity severity, String sourceLocation, int lineNumber, int linePosition, Object message) {
    	SchemaError error;
        // need to be able to determine the correct way
        // to invoke based on the message type.
        String messageText = (message instanceof String) ? (String)message : null;
        if (messageText != null)
        {
           error  =  new SchemaError(messageText, errorCode, severity, sourceLocation, lineNumber, linePosition);
        }
        else
        {
            Exception exception  = (message instanceof Exception) ? (Exception)message : null;
            if ((exception != null))
            {
                error = new SchemaError(exception.getMessage(), errorCode, severity, sourceLocation, lineNumber, linePosition, exception);
            }
            else
            {
                error = new SchemaError(message.toString(), errorCode, severity, sourceLocation, lineNumber, linePosition);
            }
        }
        this.errors.add(error);
    }
    
    /**
     * Returns the resource identifier of the source being processed.
     * @return the resource identifier
     */
    String GetSourceLocation()
    {
        // The base version gives no source location; a subclass may override it.
        return "";
    }
    
    /**
     * Returns the position information for the current xml read.
     * @return the current line and column
     */
    Position GetPositionInfo()
    {
        return new Position(0,0);
    }

    /**
     * Position information.
     */
    protected class Position  {

    	public int line;
        public int column;
        
        public Position(int l, int c) {
            this.line = l;
            this.column = c;
        }
    }
}
