package com.solvalio.notes.javascript.format;

import android.app.Activity;
import android.util.Log;

import com.solvalio.android.debug.DebugSettings;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Widget;
import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.JSAction;
import com.solvalio.notes.javascript.App;
import com.solvalio.notes.javascript.Color;
import com.solvalio.notes.javascript.Console;
import com.solvalio.notes.javascript.Doc;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.Field;
import com.solvalio.notes.javascript.Global;
import com.solvalio.notes.javascript.QJavaScript;
import com.solvalio.notes.javascript.Util;
import com.solvalio.notes.settings.JavaScriptSettings;
import com.solvalio.viewer.util.ViewerUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * Owns one Rhino scope per document and builds event objects for document and field scripts. The
 * inEventCall flag is static, so it is shared by every dispatcher and decides both dynamic scope
 * and whether a dispatch runs in a child scope.
 */
public class EventDispatcher {
    public static final String DOC_TYPE = "Doc";
    public static final String FIELD_TYPE = "Field";

    public static final String EVENT_OPEN = "Open";
    public static final String EVENT_MOUSE_UP = "MouseUp";
    public static final String EVENT_MOUSE_EXIT = "MouseExit";
    public static final String EVENT_MOUSE_DOWN = "MouseDown";
    public static final String EVENT_VALIDATE = "Validate";
    public static final String EVENT_KEYSTROKE = "Keystroke";
    public static final String EVENT_FOCUS = "Focus";
    public static final String EVENT_BLUR = "Blur";
    public static final String EVENT_MOUSE_ENTER = "MouseEnter";
    public static final String EVENT_FORMAT = "Format";
    public static final String EVENT_CALCULATE = "Calculate";

    private Doc document;
    private ScriptableObject scope;
    private PDFDocument pdfDocument;
    /**
     * Set before each dispatch and read by FeatureFactory when a context is entered, so it must be
     * set before dispatch is called.
     */
    private static boolean inEventCall = false;
    private static Activity hostActivity;
	static {
	    // Install a factory that enables dynamic scope during field event calls
	    ContextFactory.initGlobal(new FeatureFactory());
	}

    /**
     * Constructor
     * 
     * @param pdfDocument the document the scripts run against
     * @param owningActivity the activity used to report errors
     */
    public EventDispatcher(PDFDocument pdfDocument, Activity owningActivity) {
        this.pdfDocument = pdfDocument;
        EventDispatcher.hostActivity = owningActivity;
        // The scope must exist before any dispatch or field lookup, since those all use it.
        this.init();
    }

    /**
     * Initialize the RHINO framework
     */
    private void init() {
        // Turns dynamic scope off while the shared scope and host objects are built.
        inEventCall = false;
        Context ctx = enterContext();
        scope = ctx.initStandardObjects();
        try {
            ScriptableObject.defineClass(scope, Field.class);
            ScriptableObject.defineClass(scope, Event.class);
            ScriptableObject.defineClass(scope, Color.class);
            ScriptableObject.defineClass(scope, Doc.class);

            // Doc is created here so scripts can reach it as "doc", and it also serves as the
            // scope scripts are evaluated in.
            document = (Doc) ctx.newObject(scope, "Doc", new Object[] { pdfDocument });
            scope.put("doc", scope, document);

            ScriptableObject.defineClass(scope, Global.class);
            Scriptable global = ctx.newObject(scope, "Global");
            scope.put("global", scope, global);

            ScriptableObject.defineClass(scope, App.class);
            Scriptable app = ctx.newObject(scope, "App");
            scope.put("app", scope, app);

            ScriptableObject.defineClass(scope, Util.class);
            Scriptable util = ctx.newObject(scope, "Util");
            scope.put("util", scope, util);

            ScriptableObject.defineClass(scope, Console.class);
            Scriptable console = ctx.newObject(scope, "Console");
            scope.put("console", scope, console);

            ScriptableObject.defineClass(scope, Field.Display.class);
            Scriptable display = ctx.newObject(scope, "Field.Display");
            scope.put("display", scope, display);

            ScriptableObject.defineClass(scope, Field.Border.class);
            Scriptable border = ctx.newObject(scope, "Field.Border");
            scope.put("border", scope, border);

            ScriptableObject.defineClass(scope, Color.class);
            Scriptable color = ctx.newObject(scope, "Color");
            scope.put("color", scope, color);

            scope.put("xfa_installed", scope, false);
            scope.put("xfa_version", scope, 10);
        } catch (IllegalAccessException e) {
			if (DebugSettings.isDebugMode())
				e.printStackTrace();
        } catch (InstantiationException e) {
			if (DebugSettings.isDebugMode())
				e.printStackTrace();
        } catch (InvocationTargetException e) {
			if (DebugSettings.isDebugMode())
				e.printStackTrace();
        } finally {
            // Runs even when defineClass fails, so the enter and exit calls stay paired. After a
            // failure the scope may lack some host objects.
            Context.exit();
        }

        // Pulls out all the public static functions from QJavaScript and makes
        // them available as global JS functions
        Method methods[] = QJavaScript.class.getDeclaredMethods();
        Vector<String> methodList = new Vector<String>();
        for (int mInd = 0; mInd < methods.length; mInd++) {
            int modifiers = methods[mInd].getModifiers();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
                methodList.add(methods[mInd].getName());
        }
        String qJSFunctions[] = new String[methodList.size()];
        methodList.toArray(qJSFunctions);
        // DONTENUM keeps these helper functions out of for-in loops over the global object.
        scope.defineFunctionProperties(qJSFunctions, QJavaScript.class, ScriptableObject.DONTENUM);

        // These are internationalization strings
        scope.put("IDS_GT_AND_LT", scope, QJavaScript.IDS_GT_AND_LT);
        scope.put("IDS_LESS_THAN", scope, QJavaScript.IDS_LESS_THAN);
        scope.put("IDS_GREATER_THAN", scope, QJavaScript.IDS_GREATER_THAN);
        scope.put("IDS_PM", scope, QJavaScript.IDS_PM);
        scope.put("IDS_AM", scope, QJavaScript.IDS_AM);
        scope.put("IDS_MONTH_INFO", scope, QJavaScript.IDS_MONTH_INFO);
        scope.put("IDS_INVALID_VALUE", scope, QJavaScript.IDS_INVALID_VALUE);
        scope.put("IDS_INVALID_DATE", scope, QJavaScript.IDS_INVALID_DATE);
    }

    public static Activity getHostActivity() {
        return hostActivity;
    }

    /**
     * Enter JS context
     */
    public static Context enterContext() {
        Context ctx = Context.enter();
        // Level -1 runs scripts in the interpreter rather than compiling them to bytecode.
        ctx.setOptimizationLevel(-1);

        return ctx;
    }

    /**
     * Dispatch the event and run the appropriate JavaScript code
     * 
     * @param action the script to run
     * @param eventProps the properties of the event
     * @param sourceName the source name used for the script
     * @return the event passed to the script
     */
    private Event dispatch(JSAction action, Hashtable<String, Object> eventProps, String sourceName) {
        // Field events are run in a fresh child scope so that per-event variables do not collect
        // in the shared scope.
        if (inEventCall == true) {
            return dispatchInScope(action, eventProps, sourceName);
        }

        // Create a JavaScript event
        Event evt = createEvent(eventProps, scope);

        // Add the event to the scope
        scope.put("event", scope, evt);

        // The script is evaluated with doc as its scope, so its unqualified names resolve through
        // the Doc object first.
        evaluateAction(document, action, sourceName);

        return evt;

    }

    /**
     * Create a JavaScript event object
     * 
     * @param eventProps the properties of the event
     * @param parent the scope of the event
     * @return the new event
     */
    private Event createEvent(Hashtable<String, Object> eventProps, Scriptable parent) {
        Context ctx = enterContext();
        try {
            // Every event gets the current silence setting, and the caller's map is changed in
            // place.
            eventProps.put("silenceErrors", JavaScriptSettings.isSilenceErrors());
            return (Event) ctx.newObject(parent, "Event", new Object[] { eventProps });
        } finally {
            Context.exit();
        }
    }

    /**
     * Run the appropriate JavaScript code
     * 
     * @param scriptScope the scope the script runs in
     * @param action the script to run
     * @param sourceName the source name used for the script
     */
    private void evaluateAction(Scriptable scriptScope, JSAction action, String sourceName) {
        if (action == null) {
            return;
        }

        Context ctx = enterContext();
        try {
            // The last argument is the security domain, passed as null. The 1 is the first line
            // number used in error reports.
            ctx.evaluateString(scriptScope, action.getJavascript(), sourceName, 1, null);
        } catch (RhinoException e) {
        	// Script errors are logged and not rethrown, so a failing script leaves the event as
        	// it was before the error.
        	Log.e("RHINO_EXCEPTION", e.getMessage());
        } catch (PDFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Other errors are shown through the host activity only when one has been set.
			if (null != hostActivity)
				ViewerUtils.handleException(hostActivity, e);
		} finally {
            Context.exit();
        }
    }

    /**
     * Dispatch an event in a new scope that inherits from the main scope
     * 
     * @param action the script to run
     * @param eventProps the properties of the event
     * @param sourceName the source name used for the script
     * @return the event passed to the script
     */
    private Event dispatchInScope(JSAction action, Hashtable<String, Object> eventProps, String sourceName) {
        Context ctx = enterContext();
        Event evt;
        try {
            // The child scope has the shared scope as its prototype, so it reads globals while new
            // variables stay local to this event.
            Scriptable newScope = ctx.newObject(scope);
            newScope.setPrototype(scope);
            newScope.setParentScope(null);

            evt = createEvent(eventProps, newScope);
            newScope.put("event", newScope, evt);

            // A separate Doc whose prototype is the shared doc and whose parent is the child
            // scope, so this event's "event" resolves before the global one.
            Scriptable eventDoc = ctx.newObject(document, "Doc", new Object[] { pdfDocument });
            eventDoc.setPrototype(document);
            eventDoc.setParentScope(newScope);

            evaluateAction(eventDoc, action, sourceName);
        } finally {
            Context.exit();
        }

        return evt;

    }

    /**
     * Dispatch the calculate event
     * 
     * @param action the script to run
     * @param target the field being calculated
     * @param source the field that triggered the calculation, may be null
     * @param targetName the name of the target
     * @return the event passed to the script
     */
    public Event dispatchCalculate(JSAction action, Field target, Field source, String targetName) {
        // Marks a field event so dispatch uses a child scope and dynamic scope is enabled.
        inEventCall = true;
        Hashtable<String, Object> calculateProps = new Hashtable<String, Object>();
        calculateProps.put("type", EventDispatcher.FIELD_TYPE);
        calculateProps.put("name", EVENT_CALCULATE);
        calculateProps.put("target", target);

        // A calculate event started by no field leaves "source" out of the map.
        if (source != null) {
            calculateProps.put("source", source);
        }
        calculateProps.put("targetName", targetName);

        return dispatch(action, calculateProps, EVENT_CALCULATE);
    }

    /**
     * Dispatch the format event
     * 
     * @param action the script to run
     * @param target the field being formatted
     * @param commitKey how the value was committed
     * @param targetName the name of the target
     * @param willCommit whether the value is being committed
     * @param value the value, may be null
     * @return the event passed to the script
     */
    public Event dispatchFormat(JSAction action, Field target, Integer commitKey, String targetName,
            Boolean willCommit, String value) {
        inEventCall = true;
        Hashtable<String, Object> formatProps = new Hashtable<String, Object>();

        formatProps.put("type", EventDispatcher.FIELD_TYPE);
        formatProps.put("name", EVENT_FORMAT);
        formatProps.put("target", target);
        formatProps.put("commitKey", commitKey);
        formatProps.put("targetName", targetName);
        formatProps.put("willCommit", willCommit);
        // Hashtable rejects null values, so a null value is left out rather than stored.
        if (value != null) {
            formatProps.put("value", value);
        }

        return dispatch(action, formatProps, EVENT_FORMAT);
    }

    /**
     * Dispatch the key stroke event
     * 
     * @param action the script to run
     * @param target the field receiving the keystroke
     * @param commitKey how the value was committed
     * @param change the text being entered
     * @param changeEx the export value of the change
     * @param keyDown whether a key is held down
     * @param modifier whether the modifier key is pressed
     * @param shift whether the shift key is pressed
     * @param selStart the start of the selection
     * @param selEnd the end of the selection
     * @param targetName the name of the target
     * @param value the current value
     * @param willCommit whether the value is being committed
     * @return the event passed to the script
     */
    public Event dispatchKeystroke(JSAction action, Field target, Integer commitKey, String change, String changeEx,
            Boolean keyDown, Boolean modifier, Boolean shift, Integer selStart, Integer selEnd, String targetName,
            String value, Boolean willCommit) {
        inEventCall = true;
        Hashtable<String, Object> keyStrokeProps = new Hashtable<String, Object>();
        keyStrokeProps.put("type", EventDispatcher.FIELD_TYPE);
        keyStrokeProps.put("name", EVENT_KEYSTROKE);
        keyStrokeProps.put("target", target);
        keyStrokeProps.put("commitKey", commitKey);
        keyStrokeProps.put("change", change);
        keyStrokeProps.put("changeEx", changeEx);
        keyStrokeProps.put("keyDown", keyDown);
        keyStrokeProps.put("modifier", modifier);
        keyStrokeProps.put("shift", shift);
        keyStrokeProps.put("selStart", selStart);
        keyStrokeProps.put("selEnd", selEnd);
        keyStrokeProps.put("targetName", targetName);
        // Unlike the format event, these values are put in directly, so a null argument here
        // throws NullPointerException.
        keyStrokeProps.put("value", value);
        keyStrokeProps.put("willCommit", willCommit);

        return dispatch(action, keyStrokeProps, EVENT_KEYSTROKE);
    }

    /**
     * Dispatch the validate event
     * 
     * @param action the script to run
     * @param target the field being validated
     * @param change the text being entered
     * @param changeEx the export value of the change
     * @param keyDown whether a key is held down
     * @param modifier whether the modifier key is pressed
     * @param shift whether the shift key is pressed
     * @param targetName the name of the target
     * @param value the value to validate
     * @return the event passed to the script
     */
    public Event dispatchValidate(JSAction action, Field target, String change, String changeEx, Boolean keyDown,
            Boolean modifier, Boolean shift, String targetName, String value) {
        inEventCall = true;
        Hashtable<String, Object> validateProps = new Hashtable<String, Object>();
        validateProps.put("type", EventDispatcher.FIELD_TYPE);
        validateProps.put("name", EVENT_VALIDATE);
        validateProps.put("target", target);
        validateProps.put("change", change);
        validateProps.put("changeEx", changeEx);
        validateProps.put("keyDown", keyDown);
        validateProps.put("modifier", modifier);
        validateProps.put("shift", shift);
        validateProps.put("targetName", targetName);
        validateProps.put("value", value);

        return dispatch(action, validateProps, EVENT_VALIDATE);
    }

    /**
     * Get a Field object from a widget
     * 
     * @param widget the widget
     * @return the JavaScript field
     */
    public Field fieldFromWidget(Widget widget) {
        Context ctx = enterContext();
        try {
            return (Field) ctx.newObject(scope, FIELD_TYPE, new Object[] { widget });
        } finally {
            Context.exit();
        }
    }

    /**
     * Get a Field object from a FormField
     * 
     * @param field the form field
     * @return the JavaScript field
     */
    public Field fieldFromFormField(FormField field) {
        Context ctx = enterContext();
        try {
            return (Field) ctx.newObject(scope, FIELD_TYPE, new Object[] { field });
        } finally {
            Context.exit();
        }
    }

    public void dispatchOpen(JSAction action) {
        // The open event runs directly in the shared scope with dynamic scope off, so variables it
        // defines stay visible to later scripts.
        inEventCall = false;
        Hashtable<String, Object> openProps = new Hashtable<String, Object>();
        openProps.put("type", DOC_TYPE);
        openProps.put("name", EVENT_OPEN);
        openProps.put("target", document);
        openProps.put("targetName", "OpenAction");
        dispatch(action, openProps, EVENT_OPEN);
    }

    public void dispatchMouseUp(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        dispatchFieldEvent(action, target, modifier, shift, targetName, EVENT_MOUSE_UP, EVENT_MOUSE_UP);
    }

    private void dispatchFieldEvent(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName,
            String name, String sourceName) {
        inEventCall = true;
        Hashtable<String, Object> eventMap = new Hashtable<String, Object>();
        eventMap.put("type", EventDispatcher.FIELD_TYPE);
        eventMap.put("name", name);
        eventMap.put("target", target);
        eventMap.put("modifier", modifier);
        eventMap.put("shift", shift);
        eventMap.put("targetName", targetName);

        dispatch(action, eventMap, sourceName);
    }

    public void dispatchBlur(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        inEventCall = true;
        Hashtable<String, Object> eventMap = new Hashtable<String, Object>();
        eventMap.put("type", EventDispatcher.FIELD_TYPE);
        eventMap.put("name", EVENT_BLUR);
        eventMap.put("target", target);
        eventMap.put("modifier", modifier);
        eventMap.put("shift", shift);
        eventMap.put("targetName", targetName);
        // Hashtable rejects null, so the value is included only when the field has one.
        if (target.jsGet_value() != null) {
            eventMap.put("value", target.jsGet_value());
        }

        dispatch(action, eventMap, EVENT_BLUR);
    }

    public void dispatchMouseExit(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        dispatchFieldEvent(action, target, modifier, shift, targetName, EVENT_MOUSE_EXIT, EVENT_MOUSE_EXIT);
    }

    public void dispatchMouseDown(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        dispatchFieldEvent(action, target, modifier, shift, targetName, EVENT_MOUSE_DOWN, EVENT_MOUSE_DOWN);
    }

    public void dispatchFocus(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        inEventCall = true;
        Hashtable<String, Object> eventMap = new Hashtable<String, Object>();
        eventMap.put("type", EventDispatcher.FIELD_TYPE);
        eventMap.put("name", EVENT_FOCUS);
        eventMap.put("target", target);
        eventMap.put("modifier", modifier);
        eventMap.put("shift", shift);
        eventMap.put("targetName", targetName);
        if (target.jsGet_value() != null) {
            eventMap.put("value", target.jsGet_value());
        }

        dispatch(action, eventMap, EVENT_FOCUS);
    }

    public void dispatchMouseEnter(JSAction action, Field target, Boolean modifier, Boolean shift, String targetName) {
        dispatchFieldEvent(action, target, modifier, shift, targetName, EVENT_MOUSE_ENTER, EVENT_MOUSE_ENTER);
    }

	/**
	 * Installed as the global factory in the static block, so every context this class enters has
	 * these settings.
	 */
	static class FeatureFactory extends ContextFactory {
		@Override
		protected void onContextCreated(Context cx) {
			super.onContextCreated(cx);
			// Document scripts only use the host objects defined in the scope,
			// never Java classes directly
			cx.setClassShutter(new ClassShutter() {
				// Returning false for every class stops scripts from loading or touching Java
				// classes through LiveConnect.
				public boolean visibleToScripts(String fullClassName) {
					return false;
				}
			});
			// Java arrays that host objects return (colours, export values, fields) reach scripts
			// as script arrays, since the shutter keeps scripts from Java's array classes
			cx.setWrapFactory(new WrapFactory() {
				@Override
				public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
					if (obj instanceof Object[])
						return cx.newArray(scope, Arrays.copyOf((Object[]) obj, ((Object[]) obj).length, Object[].class));
					return super.wrap(cx, scope, obj, staticType);
				}
			});
		}

		@Override
		protected boolean hasFeature(Context cx, int featureIndex) {
			// Needed because field scripts run in a Doc whose prototype chain, not its parent
			// chain, leads to the shared scope.
			if (featureIndex == Context.FEATURE_DYNAMIC_SCOPE) {
				// Dynamic scope is only on while a field event is dispatched
				return inEventCall;
			}
			return super.hasFeature(cx, featureIndex);
		}
	}

}
