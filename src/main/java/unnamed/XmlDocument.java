package unnamed;

import java.io.IOException;

public final class XmlDocument extends ContentNode
{

    public int lastIndex;//index of the last element child

    public XmlDocument()
    {
        lastIndex = -1;
    }

    public final void insertTyped(int index, int type, Object obj)
    {
        if(type == 2)//element
          lastIndex = index;
        else if(lastIndex >= index)
          lastIndex++;
        
        super.insertTyped(index, type, obj);
    }

    public final void parseContent(MarkupReader xmlParser)
    throws IOException, ParseException 
    {
        xmlParser.open(0, null, null);
        
        xmlParser.readXmlDecl();
        
        xmlParser.checkProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
        super.parseContent(xmlParser);
		
        if(xmlParser.getEventType() != 1)
          throw new RuntimeException("Document end expected!");
    }
}
