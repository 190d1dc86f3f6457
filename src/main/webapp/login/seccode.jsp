<%@ page contentType="image/png" import="java.awt.Color,java.awt.Font,java.awt.Graphics,java.awt.image.BufferedImage,javax.imageio.ImageIO,com.galdario.passport.seccode.SecCodeS" %><%
	// 登录页的验证码图片：生成新的验证码存入会话(SecCodeS)，以图片显示
	String code = SecCodeS.genSRand(request);
	BufferedImage img = new BufferedImage(64, 22, BufferedImage.TYPE_INT_RGB);
	Graphics g = img.getGraphics();
	g.setColor(Color.WHITE);
	g.fillRect(0, 0, 64, 22);
	g.setColor(Color.BLACK);
	g.setFont(new Font("Monospaced", Font.BOLD, 18));
	g.drawString(code, 8, 17);
	g.dispose();
	response.setHeader("Cache-Control", "no-cache");
	out.clear();
	out = pageContext.pushBody();
	ImageIO.write(img, "png", response.getOutputStream());
%>
