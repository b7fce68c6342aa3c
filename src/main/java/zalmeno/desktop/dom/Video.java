/*
 * Wraps an HTML video element and manages its "source" children. Each source is an inner
 * DOMElement created under the video, and the sources list mirrors what was added so that
 * setSource, setSources and clearSources can remove the existing elements before replacing them.
 * load() calls the media element's load() so the browser picks up changed sources. getElementById
 * returns instances for videos already in the page, using a private constructor that creates
 * nothing.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Video extends DOMElement
{
    private List<Source> sources;
    /**
     * The counter is static and shared by every Video; combined with the hash code, counter 3 and
     * hash 12345 produce the id "src_3_12345".
     */
    private static int sourceCounter=0;

    public Video(String id, String parentID, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        sources = new ArrayList<>();
        createElementWithIDAndAppendIt("video", id, parentID);
    }
    
    public Video(String id, DOMElement parent, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        sources = new ArrayList<>();
        createElementWithIDAndAppendIt("video", id, parent.getId());
    }
    
    private Video(String id, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        sources = new ArrayList<>();
    }
    
    public void load(){
        view.execute("document.getElementById(\"" + JsUtils.escapeJs(id) + "\").load();");
    }
    
    public void setSource(String src, String type)
    {
        // The existing source elements are removed from the page first, because clearing the list
        // alone would leave them inside the video.
        for (Source s : sources)
            s.remove();
        sources.clear();
        Source source = new Source("src_"+(sourceCounter++)+"_"+this.hashCode(), this, this.view);
        source.setSource(src);
        source.setType(type);
        sources.add(source);
    }
    
    public void setSources(Map<String, String> sourcesList)
    {
        for (Source s : sources)
            s.remove();
        sources.clear();
        
        // Each key is used as the src and each value as the type; sources are appended in the
        // map's iteration order, and a browser uses the first source it can play.
        for (Map.Entry<String, String> s : sourcesList.entrySet())
        {
            Source source = new Source("src_"+(sourceCounter++)+"_"+this.hashCode(), this, this.view);
            source.setSource(s.getKey());
            source.setType(s.getValue());
            sources.add(source);
        }
    }
    
    public void clearSources(){
        for (Source s : sources)
            s.remove();
        sources.clear();
    }
    
    public void addSource(String src, String type){
        Source source = new Source("src_"+(sourceCounter++)+"_"+this.hashCode(), this, this.view);
        source.setSource(src);
        source.setType(type);
        sources.add(source);
    }
    
    /**
     * i starts at -1 and is incremented before use, so it stops on the first match. For sources
     * [a, b, c] and src "b", i takes 0 and then 1, so element b is removed and sources.remove(1)
     * drops it from the list. Only the first matching source is removed.
     */
    public void removeSource(String src)
    {
        boolean found = false;
        int i = -1;
        while (!found && i < sources.size() - 1)
        {
            i++;
            if (sources.get(i).getSource().equals(src))
            {
                found=true;
                sources.get(i).remove();
            }                
        }
        if (found)
            sources.remove(i);
    }
    
    /**
     * Represents one "source" element; its src and type attributes are written and read in the
     * page through setAttribute and getAttribute.
     */
    private class Source extends DOMElement
    {

        public Source(String id, String parentID, View view)
        {
            super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
            createElementWithIDAndAppendIt("source", id, parentID);
        }

        public Source(String id, DOMElement parent, View view)
        {
            super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
            createElementWithIDAndAppendIt("source", id, parent.getId());
        }

        public void setSource(String src)
        {
            setAttribute("src", src);
        }

        public void setType(String type)
        {
            setAttribute("type", type);
        }
        
        public String getSource()
        {
            return getAttribute("src");
        }

        public String getType()
        {
            return getAttribute("type");
        }
    }
    
    public static Video retrieveVideo(String id, View currentView){
        return Video.getElementById(id, currentView);
    }
    
    public static Video getElementById(String id, View currentView)
    {
        if (DOMElement.exist(id, currentView))
        {
            // The private constructor binds to the existing element without creating one.
            return new Video(id, currentView);
        }
        else
        {
            return null;
        }
    }
}
