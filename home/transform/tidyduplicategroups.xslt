<?xml version="1.0" encoding="utf-8"?>
<!-- PROJECT REPAIR, second step: copies the project document, leaving out every group whose
     address repeats the address of an earlier group of the same application. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="group[address = preceding-sibling::group/address]"/>
  <xsl:template match="Group[Address = preceding-sibling::Group/Address]"/>
</xsl:stylesheet>
