/*
 * Turns a project XML stream into a Project graph using DOM. The root element gives the id,
 * version and k attributes, each child element becomes a Section from its id and m attributes, and
 * each of that section's child elements becomes a Step from f, s and i. Sections and steps point
 * back to their parents, and any failure is rethrown as ProjectException.
 */
package com.dratevan.base.imaging.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ProjectReader {

	public static Project parse( final InputStream stream ) throws ProjectException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance( ).newDocumentBuilder( );
			Document doc = builder.parse( stream );
			Element rootNode = doc.getDocumentElement( );
			rootNode.normalize( );
			Project project = new Project( );
			project.setId( rootNode.getAttribute( "id" ) );
			// A missing or non-numeric version attribute makes parseInt throw, which ends in
			// ProjectException.
			project.setVersion( Integer.parseInt( rootNode.getAttribute( "version" ) ) );
			project.setKey( rootNode.getAttribute( "k" ) );
			NodeList sectionNodes = rootNode.getChildNodes( );
			int sectionCount = sectionNodes.getLength( );
			List< Section > list = new ArrayList< Section >( sectionCount );
			// c counts only element children, so whitespace text between tags takes no index:
			// text, element, text, element gives sections 0 and 1.
			for ( int i = 0, c = 0; i < sectionCount; i++ ) {
				Node sn = sectionNodes.item( i );
				if ( sn instanceof Element ) {
					Element node = ( Element ) sn;
					final Section section = new Section( );
					section.setIndex( c++ );
					section.setId( node.getAttribute( "id" ) );
					section.setKind( node.getAttribute( "m" ) );
					Step[ ] steps = parseSteps( node.getChildNodes( ), section );
					section.setSteps( steps );
					section.setProject( project );
					list.add( section );
				}
			}
			project.setSections( list.toArray( new Section[ list.size( ) ] ) );

			return project;
		} catch ( Throwable ex ) {
			throw new ProjectException( ex );
		}
	}

	private static Step[ ] parseSteps( final NodeList stepNodes, final Section section ) {
		int stepCount = stepNodes.getLength( );
		List< Step > stepList = new ArrayList< Step >( stepCount );
		for ( int j = 0, si = 0; j < stepCount; j++ ) {
			Node stepNode = stepNodes.item( j );
			if ( stepNode instanceof Element ) {
				Element step = ( Element ) stepNode;
				Step stepItem = new Step( );
				stepItem.setIndex( si++ );
				String filter = step.getAttribute( "f" );
				// Name and value are set only together, and only for a non-empty f; otherwise both
				// stay null while the icon is still set.
				if ( filter != null && !"".equals( filter ) ) {
					stepItem.setName( filter );
					stepItem.setValue( step.getAttribute( "s" ) );
				}
				stepItem.setIcon( step.getAttribute( "i" ) );
				stepItem.setSection( section );
				stepList.add( stepItem );
			}
		}
		return stepList.toArray( new Step[ stepList.size( ) ] );
	}

}
