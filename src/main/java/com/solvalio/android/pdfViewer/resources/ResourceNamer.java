/*
 * Keeps one named sub-dictionary of a PDF resources dictionary, stored under parentKey, and hands
 * out unique names for references added to it. nameForWithPrefix creates that sub-dictionary in
 * the given parent if needed and adopts it as the current resources when none is set. It also
 * caches each reference's name, so repeated requests return the same name. The lookup methods and
 * getFontEntries read whatever dictionary resources holds at the time, and mergeFrom replaces it
 * with a copy of another namer's entries.
 */
package com.solvalio.android.pdfViewer.resources;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceNamer
{
    private int nameCounter = 1;
    PDFDictionary resources;
    private String parentKey;
    private String defaultPrefix;
	private Hashtable nameCache = new Hashtable();

    public ResourceNamer(PDFDictionary resources, String parentKey, String defaultPrefix)
    {
        this.resources = resources;
        this.parentKey = parentKey;
        this.defaultPrefix = defaultPrefix;
    }


    /**
     * Tries lookup first and falls back to get when that yields null; with no dictionary set, the
     * result is null.
     */
    public PDFObject findObject(String name) throws PDFException
    {
        PDFObject p = null;

        if (resources != null)
        {
                  p = resources.lookup(name);
            if (p == null)
                  p = resources.get(name);

        }

        return p;
    }


    public String nameFor(PDFReference object, @SuppressWarnings("rawtypes") PDFDictionary parentDict)  throws PDFException
    {
      return nameForWithPrefix(object, parentDict, defaultPrefix);
    }


    public String nameForWithPrefix(PDFReference object, @SuppressWarnings("rawtypes") PDFDictionary parentDict, String prefix) throws PDFException
    {
      // The cache is keyed only by the reference, so a reference named once gets the same name
      // back for any later parentDict or prefix.
      String name = (String) nameCache.get(object);
      if (name != null)
        return name;

        PDFDictionary resDict = (PDFDictionary) parentDict.get(parentKey);
        if (resDict == null)
		{
			resDict = new PDFDictionary();
			parentDict.put(parentKey, resDict);
            resources = resDict;
		}

        if (resources == null)
            resources = resDict;

        synchronized (this) {
           // With prefix F and the counter at 1, an existing F1 is skipped and F2 is used. The
           // counter only grows and is shared across prefixes.
           name = prefix + nameCounter++;
           while (resDict.get(name) != null)
              name = prefix + nameCounter++;
        }

		resDict.put(name, object);
        nameCache.put(object, name);

        return name;
    }

    public Enumeration getKeys()
    {
        if (resources != null)
            return resources.keys();
		return null;
    }

	@SuppressWarnings("unchecked")
	public void mergeFrom(ResourceNamer rnamer, @SuppressWarnings("rawtypes") PDFDictionary pagesRes) throws PDFException
    {
        // Without source entries, the sub-dictionary is dropped here and from pagesRes. Otherwise,
        // raw entries are copied into a new dictionary, and nameCounter and nameCache stay
        // unchanged.
        if (rnamer == null || rnamer.resources == null)
        {
            resources = null;
            if (pagesRes.get(parentKey) != null)
                pagesRes.remove(parentKey);
            return;
        }

        PDFDictionary resDict = new PDFDictionary();
        resources = resDict;
        Enumeration keys = rnamer.resources.keys();

        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            resDict.put(key, rnamer.resources.getRaw(key));
        }

        pagesRes.put(parentKey, resDict);
    }


    @SuppressWarnings("rawtypes")
	public PDFDictionary findFontDict(String name) throws PDFException
    {
        PDFDictionary p = null;

        if (resources != null)
        {
                  p = (PDFDictionary) resources.lookup(name);
            if (p == null)
                   p = (PDFDictionary) resources.get(name);

            if (p == null)
            {
                //try to find it if the name does not match the key but it matches the base font
                for (Enumeration en = resources.elements(); en.hasMoreElements(); )
                {
                    Object rsrc = ((PDFObject) en.nextElement()).resolve();

                    if (rsrc instanceof PDFDictionary)
                    {
                        PDFDictionary t = (PDFDictionary) rsrc;
                        PDFName fnt = (PDFName) t.get("BaseFont");
                        if (fnt != null && fnt.toString().equals(name))
                            return t;
                    }
                }
            }
        }
        return p;
    }

    @SuppressWarnings("rawtypes")
	public Vector getFontEntries()
    {
        if (resources == null)
            return null;

        Vector entries = new Vector();

        // Only entries stored as PDFReference are returned and direct objects are skipped; each
        // call builds a new Vector.
        for (Enumeration en = resources.elements(); en.hasMoreElements();)
        {
            PDFObject pobj = (PDFObject) en.nextElement();
            if (pobj instanceof PDFReference)
                entries.add(pobj);
        }

        return entries;
    }
}
