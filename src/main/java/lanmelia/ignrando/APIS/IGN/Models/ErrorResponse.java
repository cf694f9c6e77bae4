/*
 * Extracts a readable error message from a JSON reply: ErrorFromErrorResponse parses the text with
 * Gson into nested messages and error arrays and returns the message of the first error entry.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import com.google.gson.Gson;

/**
 * Objet permettant de trouver l'erreur dans une réponse JSON
 */
public class ErrorResponse
{
    ErrorMessages messages;

    public ErrorMessages getMessages()
    {
        return messages;
    }

    public static String ErrorFromErrorResponse (String text)
    {
        // The raw text is the fallback, so a reply that isn't JSON, fails to parse, or has no
        // error entries comes back unchanged; parse exceptions are swallowed.
        String result = text;
        try
        {
            Gson gson = new Gson();
            ErrorResponse error = gson.fromJson(text, ErrorResponse.class);
            if ((error != null) && (error.getMessages() != null) && (error.getMessages().getError() != null) && (error.getMessages().getError().length > 0))
                result = error.getMessages().getError()[0].getMessage();
        }
        catch (Exception ex)
        {
        }
        return result;
    }

    public class ErrorMessages
    {
        ErrorMessage[] error;

        public ErrorMessage[] getError()
        {
            return error;
        }
    }

    public class ErrorMessage
    {
        int code;
        String message;

        public int getCode()
        {
            return code;
        }

        public String getMessage()
        {
            return message;
        }
    }
}
