/*
 * Provides one process-wide Spring bean factory, loaded from an XML file on the classpath, from
 * which the configured media validator is fetched by bean name. It also reports whether the
 * operating system is Windows XP or Vista.
 */
package com.dorlera.mediaplayer.validation;

import org.apache.commons.lang.SystemUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

public final class MediaValidationContext {
    /**
     * Built during class initialisation, so a missing or malformed XML file fails the first use of
     * this class.
     */
    private static final MediaValidationContext CONTEXT = new MediaValidationContext();

    private static final String SPRING_XML_CONFIGURATION = "/com/dorlera/mediaplayer/validation/MediaValidation.spring.xml";

    private final BeanFactory beanFactory = new DefaultListableBeanFactory();

    private MediaValidationContext() {
        // The cast holds because DefaultListableBeanFactory also implements
        // BeanDefinitionRegistry.
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader((BeanDefinitionRegistry) beanFactory);
        reader.loadBeanDefinitions(new ClassPathResource(SPRING_XML_CONFIGURATION));
    }

    public static MediaValidationContext getContext() {
        return CONTEXT;
    }

    public MediaValidator getMediaValidator() {
        // Looked up by name on every call; the cast requires the bean to be a MediaValidator.
        return (MediaValidator) beanFactory.getBean("mediaValidator");
    }

    public boolean isLegacyPlatform(){
        return SystemUtils.IS_OS_WINDOWS_XP || SystemUtils.IS_OS_WINDOWS_VISTA;
    }
}
