package com.valvotra.tgpdfsign.sign;

/**
 * Mutable page number and coordinates. The no-argument constructor leaves the page at 0 and both
 * coordinates at 0.0 until the setters run.
 */
public class PagePosition
{

	/* (非 Javadoc)
	  * @return page 获取页码
	  */
		public int getPage() {
			return page;
		}
	/* (非 Javadoc)
	  * @param page 设置页码
	  */
		public void setPage(int page) {
			this.page = page;
		}

		private int page;
		/* (非 Javadoc)
		  * @return posX 获取 x坐标
		  */
			public float getPosX() {
				return posX;
			}
		/* (非 Javadoc)
		  * @param posX 设置 x坐标
		  */
			public void setPosX(float posX) {
				this.posX = posX;
			}
		// 横坐标
		private float posX;
		/* (非 Javadoc)
		  * @return y
		  */
			public float getPosY() {
				return posY;
			}
		/* (非 Javadoc)
		  * @param y
		  */
			public void setPosY(float posY) {
				this.posY = posY;
			}

		// 上下坐标
		private float posY;
		public PagePosition(){
		}
		/**
		 * 
		 * @param page 页号
		 * @param posX 横坐标
		 * @param posY 上下坐标
		 */
		public PagePosition(int page,float posX,float posY)
		{
			this.page 	= page;
			this.posX 	= posX;
			this.posY 	= posY;
		}
}
