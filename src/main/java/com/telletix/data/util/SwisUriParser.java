package com.telletix.data.util;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

public class SwisUriParser
    {
		private String uri;
		
        private static final String UriScheme = "swis";
        /**
         * Used only when the host is ended by '/' rather than ':'.
         */
        private static final int DefaultSWISPort = 17777;

        public static enum ParserState
        {
            Scheme,
            Host,
            Port,
            Endpoint,
            EntityType,
            FilterPropertyName,
            FilterPropertyValue,
            NavigationPropertyName,
            End,
               
        }

        /**
         * The start state is the first enum constant, so Scheme must stay first in ParserState.
         */
        private ParserState currentState = ParserState.values()[0];
        private StringBuilder sb = new StringBuilder();
        private int index;
        private SwisUriFilter currentFilter = null;
        private SwisUriNavigation currentSwisNavigation = null;
        private SwisUri swisUri = new SwisUri();
        /**
         * When set, the same character is dispatched again in the new state before index advances.
         */
        private boolean iterateAgain;
        /**
         * The first two '/' after the scheme must come before any host character; the third ends
         * the host.
         */
        private int portSlashCount = 0;
        private String filterPropertyName = null;
        private String filterPropertyValue =null;
        private boolean inQuotedString = false;
        private boolean skipNextQuote = false;

        private SwisUriParser(String uri)
        {
            if (uri == null)
            {
                throw new ArgumentNullException("uri");
            }
            this.uri = uri;          
        }

        public static SwisUri Parse(String uri)
        {
            if (uri==null)
            {
                throw new ArgumentNullException("uri");
            }
            SwisUriParser parser = new SwisUriParser(uri);
            return parser.ParseInternal();
        }

        private SwisUri ParseInternal()
        {
            index = 0;
            while (index < uri.length())
            {
                char c = uri.charAt(index);
                // A handler may switch state and ask for the current character to be handled again
                // by the new state.
                do
                {
                    iterateAgain = false;

                    switch (currentState)
                    {
                        case Scheme:
                            HandleScheme(c);
                            break;
                        case Host:
                            HandleHost(c);
                            break;
                        case Port:
                            HandlePort(c);
                            break;
                        case Endpoint:
                            HandleEndpoint(c);
                            break;
                        case EntityType:
                            HandleEntityType(c);
                            break;
                        case FilterPropertyName:
                            HandleFilterPropertyName(c);
                            break;
                        case FilterPropertyValue:
                            HandleFilterPropertyValue(c);
                            break;
                        case NavigationPropertyName:
                            HandleNavigationPropertyName(c);
                            break;
                        case End:
                            // End is only entered on the last character, so reaching it here means
                            // a handler moved to End too early.
                            throw new InvalidOperationException("Not expecting to execute the END state");
                        default:
                    		break;
                    }
                }
                while (iterateAgain);
                ++index;
            }
            // An empty uri, or one ending mid-part such as after "x=" or after "Type/", fails
            // here, and the reported index equals the length.
            if (currentState != ParserState.End)
            {
                ParsingError(String.format("Incomplete uri. Parser did not finish in End state, but instead was left in %s state",
                                  currentState));
            }

            return swisUri;
        }

        private void HandleNavigationPropertyName(char c)
        {
            boolean isEndOfUri = (index == uri.length()-1);

            // A trailing '/' also finishes the uri, and "//" yields a navigation with an empty
            // name.
            if (c == '/')
            {
                // a '/' terminates this navigation property name
                    HandleNavigationPropertyName(isEndOfUri);
            }
            else
            {
                sb.append(c);
                if (isEndOfUri)
                {
                    HandleNavigationPropertyName(true);
                }
            }
        }

        private void HandleFilterPropertyValue(char c)
        {
            if (c == '"')
            {
                // enter into quoted string
                if (inQuotedString)
                {
                    // check if this is valid end of quoted string
                    if (index == uri.length() - 1)
                    {
                        // reached end of uri string with closing end quote - this is valid
                        // i.e. ..../x=ABCDEF"
                        // pick up current filter property value string
                        filterPropertyValue = UriHelper.UnescapeDataString(sb.toString());
                        currentFilter.put(filterPropertyName, filterPropertyValue);

                        inQuotedString = false;
                        // finish parsing this uri
                        TransitionToState(ParserState.End);
                    }
                    else
                    {
                        // A closing quote is recognised only when ',' or '/' follows; that
                        // delimiter is then handled on the next character as unquoted.
                        if (uri.charAt(index + 1) == '/' || uri.charAt(index + 1) == ',')
                        {
                            // valid end of quoted string
                            // x="ABCDED"...     or       x="ABCDEF","MNOP"...
                            // i.e. after closing quote is either '/' or ','
                            inQuotedString = false;

                        }
                        else
                        {
                            if (skipNextQuote)
                            {
                                // not end of quoted string
                                skipNextQuote = false;
                            }
                            else if (uri.charAt(index + 1) == '"')
                            {
                                // pending escaped quote detected. queue up one quote and move on
                                skipNextQuote = true;
                                sb.append(c);
                            }
                            else
                            {
                                // no escaped quotes, no end quotes, no ',', no '/', encountered this at the end
                                // i.e. x="ABCDEF"ABCDEF
                                ParsingError(String.format("Encountered unexpected end-quote in quoted property value %s",
                                                  sb.toString()));
                            }
                        }
                    }
                }
                else if (sb.length() == 0)
                {
                    // private value did not begin with a quote - this indicates the start of a quoted string
                    inQuotedString = true;
                }
                else
                {
                    // we were not in quoted string and this is part of filter property value - append as is
                    // this is not valid OrionUri, but this parser is not supposed to decide 
                    sb.append(c);
                }
            }
            else if (c == ',')
            {
                // Inside quotes, ',' and '/' are part of the value.
                if (inQuotedString)
                {
                    sb.append(c);
                }
                else
                {
                	// Delimiters are matched on the raw text and unescaping runs only on the
                	// finished value, so escape sequences cannot end a value.
                	filterPropertyValue = UriHelper.UnescapeDataString(sb.toString());
                    currentFilter.put(filterPropertyName, filterPropertyValue);
                    
                    inQuotedString = false;
                    // A ',' starts another property of the same filter.
                    TransitionToState(ParserState.FilterPropertyName);
                }
            }
            else if (c == '/')
            {
                if (inQuotedString)
                {
                    sb.append(c);
                }
                else
                {
                	filterPropertyValue = UriHelper.UnescapeDataString(sb.toString());
                    currentFilter.put(filterPropertyName, filterPropertyValue);   
                    inQuotedString = false;
                    // A '/' after a value starts a navigation property name.
                    TransitionToState(ParserState.NavigationPropertyName);
                }
            }
            else
            {
                sb.append(c);
                // reached end of uri string.
                if (index == uri.length() - 1)
                {
                    // x=ABCDEF, where ... end of the the uri and by construction is it not quoted string
                	filterPropertyValue = UriHelper.UnescapeDataString(sb.toString());
                    currentFilter.put(filterPropertyName, filterPropertyValue);
                    inQuotedString = false;
                    // finish parsing this uri
                    TransitionToState(ParserState.End);
                }
            }
        }

        private void HandleFilterPropertyName(char c)
        {
            if (c == '=')
            {
                // ParsingError always throws, so an empty or repeated name never reaches the map.
                if (sb.length() == 0)
                {
                    ParsingError("Filter property name is empty.");
                }
                filterPropertyName = sb.toString();

                // Duplicates are checked per filter, so the same name may appear in the primary
                // filter and in a navigation filter.
                if (currentFilter.containsKey(filterPropertyName))
                {
                    ParsingError(String.format("Filter property name [%s] already specified.", filterPropertyName));
                }
                    
                // move to the next state (previous state is already handled)
                TransitionToState(ParserState.FilterPropertyValue);
            }
            else if (c == '/' || index == uri.length() - 1)
            {
                // the assumption is that no further property filters/or entityType are provided
                // could not have received entity type as well because we are not constructed in entity type state w/o filter property name
                // hence, we are starting navigation state
                // subsequent encounters of this state is concern for navigation state
                if (currentSwisNavigation == null)
                {
                    ParsingError("Filter property name not specified for primary filter.");
                }
                // The buffer is kept and the character re-dispatched, so the navigation handler
                // completes the name, appending the last character if it is not '/'.
                iterateAgain = true;
                // do not modify the buffer, Navigation property name handler would pick it up to complete value ..../b/
                TransitionToState(ParserState.NavigationPropertyName, false);
            }
            else
            {
                sb.append(c);
            }
        }

        private void HandleEntityType(char c)
        {
            if (c == '/')
            {
                // EntityType specified and has terminated
                swisUri.setEntityType(sb.toString());
                // Properties after the entity type go into the root filter.
                currentFilter = swisUri.getFilter();
                TransitionToState(ParserState.FilterPropertyName);
            }
            else if (index == uri.length() - 1)
            {
                ParsingError("Missing filter for primary entity type.");
            }
            else 
            {
                // encountered part of entity type and continue building it
                sb.append(c);
            }
        }

        private void HandleEndpoint(char c)
        {
            if (c == '/')
            {
                // Endpoint is specified, abandon our building the value and use it
                swisUri.setEndpoint(sb.toString());
                TransitionToState(ParserState.EntityType);
            }
            else
            {
                // encountered part of a path and continue building it
                sb.append(c);
            }
        }

        private void HandlePort(char c)
        {
            if (c == '/')
            {
                if (sb.length() == 0)
                {
                    ParsingError("Port number is empty.");
                }
                // Port is specified, abandon our building the value and use it
                swisUri.setPort(Integer.parseInt(sb.toString()));
                TransitionToState(ParserState.Endpoint);
            }
            else
            {
                // encountered part of a path and continue building it
                sb.append(c);
            }
        }

        private void HandleHost(char c)
        {
            if (c == '/')
            {
                // "swis:host/" fails here because host text was collected before the first or
                // second slash.
                if (++portSlashCount <= 2)
                {
                    // basic check for ambiguity of what's next
                    // if we encounter host name already specified, then this is probably an error in uri
                    if (sb.length() > 0)
                    {
                        ParsingError("Invalid delimiter between scheme and host part of the uri.");
                    }
                    // otherwise this is the first or second '/' of the host part
                }
                else
                {
                    // Host name is specified, abandon our building the value and use it
                    if (sb.length() == 0)
                    {
                        ParsingError("Host name is empty");
                    }
                    // The host is stored lowercased, so "Server" becomes "server".
                    swisUri.setHost(sb.toString().toLowerCase());
                    // apply default port value
                    swisUri.setPort(DefaultSWISPort);
                    sb.setLength(0);

                    // no port specified, so the default port is used
                    // transition directly to the Endpoint state instead of TransitionToState normal action
                    currentState = ParserState.Endpoint;
                }
            }
            else if (c == ':')
            {
                // host name terminator encountered
                swisUri.setHost(sb.toString().toLowerCase());
                TransitionToState(ParserState.Port);
            }
            else
            {
                // encountered part of a host and continue building it
                sb.append(c);
            }
        }

        private void HandleScheme(char c)
        {
            if (c == ':')
            {
                // scheme is specified, abandon our building the value and use it
                String scheme = sb.toString();
                // The scheme is matched ignoring case, so "SWIS" is accepted.
                if (!UriScheme.equalsIgnoreCase(scheme))
                {
                    // invalid scheme noted
                    ParsingError("Invalid scheme.");
                }
                // reuse the string builder.
                // forget the captured scheme (no need for it)
                sb.setLength(0);

                // the end of the scheme is reached, transition to host parsing state
                currentState = ParserState.Host;
            }
            else
            {
                // encountered part of a scheme and continue building it
                sb.append(c);
            }
        }

        /**
         * Never returns, and callers rely on that to skip the lines after it. The index is the
         * 0-based position of the current character.
         */
        private void ParsingError(String message)
        {
            throw new ArgumentException(String.format("Invalid SWIS uri at character %s: %s",
                                                       index, message));
        }

        private void TransitionToState(ParserState targetState)
        {
            TransitionToState(targetState, true);
        }

        /**
         * Passing false keeps the collected text for a state that re-handles the current
         * character.
         */
        private void TransitionToState(ParserState targetState, boolean resetBuffer)
        {
            if (resetBuffer)
            {
                sb.setLength(0);
            }
            currentState = targetState;
        }

        private void HandleNavigationPropertyName(boolean endOfUri)
        {
            SwisUriNavigation swisNavigation = new SwisUriNavigation();
            swisNavigation.setNavigationProperty(sb.toString());

            // Each navigation hangs off the previous one, so navigations form a single chain, not
            // siblings.
            if (currentSwisNavigation != null)
            {
                // we are already down the navigation path
                // append navigation properties as part of existing navigation path
                currentSwisNavigation.setNavigation(swisNavigation);
            }
            else
            {
                // this is first navigation property - use current swis uri to assign
                swisUri.setNavigation(swisNavigation);
            }
            
            // flip currentNavigation to point to current navigation
            currentSwisNavigation = swisNavigation;
            // Filter properties that follow now belong to this navigation.
            currentFilter = currentSwisNavigation.getFilter();

            if (endOfUri)
            {
                // ../a/b           ...this is then end of uri
                TransitionToState(ParserState.End);
            }
            else
            {
                TransitionToState(ParserState.FilterPropertyName);
            }
        }
    }
